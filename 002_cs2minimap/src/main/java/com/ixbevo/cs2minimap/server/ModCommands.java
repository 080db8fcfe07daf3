/*
 * Builds the /cs2minimap command tree with Brigadier and maps each leaf to a static handler that
 * edits the server's site list through SiteData. Handlers that take an id first resolve the marker
 * via find, which reports a missing id to the sender. They then pass the marker returned by
 * withZone, withRange or a colour setter to SiteData.replace. After an edit, changed or clearSites
 * broadcasts the whole list with ServerEvents.broadcastSites and sends feedback, while the color
 * branch sets or clears a per-player priority colour through Cs2MinimapApi.
 */
package com.ixbevo.cs2minimap.server;

import com.ixbevo.cs2minimap.api.Cs2MinimapApi;
import com.ixbevo.cs2minimap.api.SiteMarker;
import com.ixbevo.cs2minimap.api.SiteZone;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /cs2minimap  (admin permission level 2)
 *   site set   <letter> [pos]                       letter = any name; pos defaults to the source's position
 *   site remove <id>
 *   site zone set    <id> <from> <to>              ALWAYS replaces the whole zone
 *   site zone add    <id> <from> <to>              ADDS a rectangle (capped at 20000)
 *   site zone remove <id> <from> <to>              subtracts all cells in the rectangle
 *   site zone clear  <id>
 *   site range <id> <blocks>
 *   site color <id> letter <hex>
 *   site color <id> zone   <hex>
 *   site tp <id> · site clear · site list
 *   hostage [pos]
 *   color <targets> <color|reset>
 */
public final class ModCommands {

    private ModCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Colour names are the PriorityColor constants in lower case, plus reset. They only feed
        // tab suggestions, because the argument accepts any word and setPlayerColor checks it.
        List<String> colorNames = Arrays.stream(Cs2MinimapApi.PriorityColor.values())
                .map(c -> c.name().toLowerCase()).collect(Collectors.toList());
        colorNames.add("reset");

        // The requires predicate on the root gates every subcommand below it. Integer arguments
        // carry their own ranges: ids start at 1 and range blocks must be 10 to 5000, so Brigadier
        // rejects out-of-range input before a handler runs.
        d.register(Commands.m_82127_("cs2minimap")
            .requires(s -> s.m_6761_(2))

            .then(Commands.m_82127_("site")
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82129_("letter", StringArgumentType.word())
                        .executes(c -> setSite(c, BlockPos.m_274446_(c.getSource().m_81371_())))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                            .executes(c -> setSite(c, BlockPosArgument.m_264582_(c, "pos"))))))
                .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("id", IntegerArgumentType.integer(1)).executes(ModCommands::removeSite)))

                .then(Commands.m_82127_("zone")
                    .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                        .then(Commands.m_82127_("clear").executes(ModCommands::clearZone))
                        .then(Commands.m_82127_("set")
                            .then(Commands.m_82129_("from", BlockPosArgument.m_118239_())
                                .then(Commands.m_82129_("to", BlockPosArgument.m_118239_())
                                    .executes(c -> editZone(c, 0)))))
                        .then(Commands.m_82127_("add")
                            .then(Commands.m_82129_("from", BlockPosArgument.m_118239_())
                                .then(Commands.m_82129_("to", BlockPosArgument.m_118239_())
                                    .executes(c -> editZone(c, 1)))))
                        .then(Commands.m_82127_("remove")
                            .then(Commands.m_82129_("from", BlockPosArgument.m_118239_())
                                .then(Commands.m_82129_("to", BlockPosArgument.m_118239_())
                                    .executes(c -> editZone(c, 2)))))))
                .then(Commands.m_82127_("range")
                    .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("blocks", IntegerArgumentType.integer(10, 5000))
                            .executes(ModCommands::setRange))))
                .then(Commands.m_82127_("color")
                    .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                        .then(Commands.m_82127_("letter")
                            .then(Commands.m_82129_("rgb", StringArgumentType.word())
                                .executes(c -> setColor(c, true))))
                        .then(Commands.m_82127_("zone")
                            .then(Commands.m_82129_("rgb", StringArgumentType.word())
                                .executes(c -> setColor(c, false))))))
                .then(Commands.m_82127_("tp")
                    .then(Commands.m_82129_("id", IntegerArgumentType.integer(1)).executes(ModCommands::tpSite)))
                .then(Commands.m_82127_("clear").executes(c -> clearSites(c.getSource())))
                .then(Commands.m_82127_("list").executes(c -> listSites(c.getSource()))))

            .then(Commands.m_82127_("hostage")
                .executes(c -> setHostage(c, BlockPos.m_274446_(c.getSource().m_81371_())))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                    .executes(c -> setHostage(c, BlockPosArgument.m_264582_(c, "pos")))))

            .then(Commands.m_82127_("color")
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                    .then(Commands.m_82129_("color", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(colorNames, b))
                        .executes(c -> setPlayerColor(c.getSource(),
                                EntityArgument.m_91477_(c, "targets"),
                                StringArgumentType.getString(c, "color"))))))
        );
    }

    // ---------- helpers ----------

    private static Optional<SiteMarker> find(CommandContext<CommandSourceStack> c) {
        // Shared by every handler that takes an id. When the id is absent from the server's
        // SiteData, it sends no_such_site to the sender and returns the empty Optional, so callers
        // just return 0.
        int id = IntegerArgumentType.getInteger(c, "id");
        Optional<SiteMarker> s = SiteData.get(c.getSource().m_81377_()).byId(id);
        if (s.isEmpty()) {
            c.getSource().m_81352_(Component.m_237110_("cs2minimap.msg.no_such_site", id));
        }
        return s;
    }

    /**
     * Called after the edit has been written to SiteData, so the broadcast carries the new state;
     * the message is built beforehand and returned by the lambda.
     */
    private static void changed(CommandSourceStack src, Component msg) {
        ServerEvents.broadcastSites(src.m_81377_());
        src.m_288197_(() -> msg, true);
    }

    private static int setSite(CommandContext<CommandSourceStack> c, BlockPos pos) {
        CommandSourceStack src = c.getSource();
        // word() accepts only an unquoted token, which is then upper-cased, so b1 and B1 give the
        // same letter.
        String letter = StringArgumentType.getString(c, "letter").toUpperCase();   // any name: B1, HUB, MID …
        // The dimension is stored as the string form of the source level's key location, which
        // SitesPacket writes with its limit of 128.
        String dim = src.m_81372_().m_46472_().m_135782_().toString();
        // Bomb sites go through place, whereas setHostage uses add with KIND_HOSTAGE. The returned
        // marker's id becomes the command result.
        SiteMarker m = SiteData.get(src.m_81377_()).place(dim, letter, pos);
        changed(src, Component.m_237110_("cs2minimap.msg.site_set", "#" + m.id() + " " + letter,
                pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()));
        return m.id();
    }

    private static int setHostage(CommandContext<CommandSourceStack> c, BlockPos pos) {
        CommandSourceStack src = c.getSource();
        // Hostage markers always use the fixed letter H.
        String letter = "H";
        String dim = src.m_81372_().m_46472_().m_135782_().toString();
        SiteMarker m = SiteData.get(src.m_81377_()).add(SiteMarker.KIND_HOSTAGE, dim, letter, pos);
        changed(src, Component.m_237110_("cs2minimap.msg.hostage_set", "#" + m.id() + " " + letter,
                pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()));
        return m.id();
    }

    private static int removeSite(CommandContext<CommandSourceStack> c) {
        Optional<SiteMarker> s = find(c);
        if (s.isEmpty()) return 0;
        // Removal is by the found marker's id; s still holds the old marker, so the confirmation
        // can name its letter.
        SiteData.get(c.getSource().m_81377_()).remove(s.get().id());
        changed(c.getSource(), Component.m_237110_("cs2minimap.msg.site_removed", "#" + s.get().id() + " " + s.get().letter()));
        return 1;
    }

    private static int editZone(CommandContext<CommandSourceStack> c, int mode) throws CommandSyntaxException {
        Optional<SiteMarker> s = find(c);
        if (s.isEmpty()) return 0;
        BlockPos from = BlockPosArgument.m_264582_(c, "from");
        BlockPos to = BlockPosArgument.m_264582_(c, "to");
        // Mode 0 (set) always starts from an empty zone, so the old cells are dropped. Modes 1
        // (add) and 2 (remove) start from the current zone, or from an empty one when the site has
        // none.
        SiteZone old = (mode == 0 || s.get().zone() == null) ? SiteZone.empty() : s.get().zone();
        // Modes 0 and 1 both call withRect; they differ only in the starting zone chosen above.
        SiteZone now = switch (mode) {
            case 0 -> old.withRect(from, to);                 // replace
            case 1 -> old.withRect(from, to);                 // add
            default -> old.withoutRect(from, to);             // remove
        };
        // hard cap only applies when growing
        if (mode != 2 && now == old) {
            c.getSource().m_81352_(Component.m_237110_("cs2minimap.msg.zone_too_big", SiteZone.MAX_CELLS));
            return 0;
        }
        // An emptied zone, for example after removing a rectangle that covers every cell, is
        // stored as null, the same as a site with no zone.
        SiteData.get(c.getSource().m_81377_()).replace(s.get().withZone(now.isEmpty() ? null : now));
        changed(c.getSource(), Component.m_237110_("cs2minimap.msg.zone_set", "#" + s.get().id() + " " + s.get().letter(), now.size()));
        // The result is the new cell count, so a zone emptied by removal returns 0 even though the
        // edit succeeded.
        return now.size();
    }

    private static int clearZone(CommandContext<CommandSourceStack> c) {
        Optional<SiteMarker> s = find(c);
        if (s.isEmpty()) return 0;
        // Clearing writes a null zone, the same state that editZone stores for an emptied zone.
        SiteData.get(c.getSource().m_81377_()).replace(s.get().withZone(null));
        changed(c.getSource(), Component.m_237110_("cs2minimap.msg.zone_removed", "#" + s.get().id() + " " + s.get().letter()));
        return 1;
    }

    private static int setRange(CommandContext<CommandSourceStack> c) {
        Optional<SiteMarker> s = find(c);
        if (s.isEmpty()) return 0;
        // The argument type already bounds this to 10..5000, so no further check is done here.
        int r = IntegerArgumentType.getInteger(c, "blocks");
        SiteData.get(c.getSource().m_81377_()).replace(s.get().withRange(r));
        changed(c.getSource(), Component.m_237110_("cs2minimap.msg.range_set", "#" + s.get().id(), r));
        return 1;
    }

    private static int setColor(CommandContext<CommandSourceStack> c, boolean letter) {
        Optional<SiteMarker> s = find(c);
        if (s.isEmpty()) return 0;
        // Every # is stripped, so both #FF8800 and FF8800 work.
        String raw = StringArgumentType.getString(c, "rgb").replace("#", "");
        int rgb;
        try {
            // Only the low 24 bits are kept: 1FF8800 parses to 0x1FF8800 and masks to 0xFF8800.
            // Empty input, non-hex digits or values beyond int range throw and land in the catch.
            rgb = Integer.parseInt(raw, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            c.getSource().m_81352_(Component.m_237110_("cs2minimap.msg.bad_hex", raw));
            return 0;
        }
        // The letter flag chooses which colour is updated: true for the letter colour, false for
        // the zone colour.
        SiteMarker m = letter ? s.get().withLetterRgb(rgb) : s.get().withZoneRgb(rgb);
        SiteData.get(c.getSource().m_81377_()).replace(m);
        // Feedback shows the masked value as six upper-case hex digits, for example 0x00FF00 as
        // 00FF00.
        changed(c.getSource(), Component.m_237110_("cs2minimap.msg.site_color", "#" + m.id(), String.format("%06X", rgb)));
        return 1;
    }

    private static int tpSite(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Optional<SiteMarker> s = find(c);
        if (s.isEmpty()) return 0;
        ServerPlayer p = c.getSource().m_81375_();
        BlockPos pos = s.get().pos();
        // The player lands on the centre of the marker's block, one block above pos: pos 10 64 -3
        // gives 10.5 65.0 -2.5.
        p.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);
        return 1;
    }

    private static int clearSites(CommandSourceStack src) {
        // Clears the same SiteData that setHostage adds to. It broadcasts directly rather than
        // through changed, since the message takes no arguments.
        SiteData.get(src.m_81377_()).clear();
        ServerEvents.broadcastSites(src.m_81377_());
        src.m_288197_(() -> Component.m_237115_("cs2minimap.msg.sites_cleared"), true);
        return 1;
    }

    /** Lists all sites. */
    private static int listSites(CommandSourceStack src) {
        // The result is the number of markers, or 0 with sites_none when the list is empty; each
        // marker gets its own feedback line.
        List<SiteMarker> all = SiteData.get(src.m_81377_()).all();
        if (all.isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("cs2minimap.msg.sites_none"), false);
            return 0;
        }
        for (SiteMarker s : all) {
            // The zone column shows - when there is no zone, otherwise the cell count, for example
            // 120 blocks.
            String zone = s.zone() == null ? "-" : s.zone().size() + " blocks";
            src.m_288197_(() -> Component.m_237113_("#" + s.id() + (s.isHostage() ? "  hostage " : "  site ")
                    + s.letter() + "  " + s.dimension()
                    + "  " + s.pos().m_123341_() + " " + s.pos().m_123342_() + " " + s.pos().m_123343_()
                    + "  zone=" + zone
                    + "  range=" + s.range()), false);
        }
        return all.size();
    }

    private static int setPlayerColor(CommandSourceStack src, Collection<ServerPlayer> targets,
                                      String name) {
        // reset matches in any case and clears the colour of every target by passing null.
        if (name.equalsIgnoreCase("reset")) {
            for (ServerPlayer p : targets) Cs2MinimapApi.setPriorityColor(p.m_20148_(), null);
        } else {
            // Any other word goes through PriorityColor.byName. A null result rejects the whole
            // command before any target is changed.
            Cs2MinimapApi.PriorityColor c = Cs2MinimapApi.PriorityColor.byName(name);
            if (c == null) {
                src.m_81352_(Component.m_237110_("cs2minimap.msg.bad_color", name));
                return 0;
            }
            for (ServerPlayer p : targets) Cs2MinimapApi.setPriorityColor(p.m_20148_(), c);
        }
        // Both the message and the result count the targets, so selecting 3 players returns 3.
        src.m_288197_(() -> Component.m_237110_("cs2minimap.msg.color_set", targets.size(), name), true);
        return targets.size();
    }
}
