/*
 * Builds a server command tree that lets operators grant, revoke, wipe and inspect each player's
 * cosmetic inventory: gun skins, cases, keys, knives and music kits. Brigadier parses the
 * arguments, and countable builds the give and remove branches for each kind. The chosen kind is
 * passed as a plain string into give or remove, which switch on it and call CsPlayerData,
 * CsCaseVault, CsKnifeData and CsMusicKits for each resolved target. After their changes, the
 * skin, knife and music branches call sendData for that player; the case and key branches issue no
 * sendData here.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsCaseCatalog;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsMusicCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Admin inventory commands: /csinv give|remove|clear|list. Requires permission
 * level 2. Skin, music kit and knife changes are pushed to the player with an
 * explicit sendData.
 *
 *   /csinv give   <targets> (skin <skinid>|musickit <kitid>|case|key <caseid>) [count]
 *   /csinv give   <targets> knife <knifeid>
 *   /csinv remove <targets> (skin <skinid>|musickit <kitid>|case|key <caseid>) [count]
 *   /csinv remove <targets> knife <knifeid>
 *   /csinv clear  <targets> [skins|cases|knives|music|all]
 *   /csinv list   <target>
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsAdminCommands {
    private CsAdminCommands() {
    }

    /**
     * Each provider rebuilds its id list on every completion request, so suggestions always
     * reflect the catalogs at that moment. They only suggest; give validates the typed id
     * separately.
     */
    private static final SuggestionProvider<CommandSourceStack> SKIN_IDS = (c, b) ->
            SharedSuggestionProvider.m_82970_(skinIds(), b);
    private static final SuggestionProvider<CommandSourceStack> CASE_IDS = (c, b) ->
            SharedSuggestionProvider.m_82970_(caseIds(), b);
    private static final SuggestionProvider<CommandSourceStack> KNIFE_IDS = (c, b) ->
            SharedSuggestionProvider.m_82970_(knifeIds(), b);
    private static final SuggestionProvider<CommandSourceStack> MUSIC_IDS = (c, b) ->
            SharedSuggestionProvider.m_82970_(musicIds(), b);

    /**
     * Flattens every gun's skins into one list in catalog order. An id that appears under two guns
     * is listed twice.
     */
    private static List<String> skinIds() {
        List<String> ids = new ArrayList<>();
        for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
            for (CsSkinCatalog.Skin s : g.skins()) {
                ids.add(s.id());
            }
        }
        return ids;
    }

    private static List<String> caseIds() {
        List<String> ids = new ArrayList<>();
        for (CsCaseCatalog.Case c : CsCaseCatalog.CASES) {
            ids.add(c.id());
        }
        return ids;
    }

    /**
     * Includes base knives too, so they are suggested even though give rejects them.
     */
    private static List<String> knifeIds() {
        List<String> ids = new ArrayList<>();
        for (CsKnifeCatalog.Knife k : CsKnifeCatalog.COLLECTION) {
            ids.add(k.id);
        }
        return ids;
    }

    private static List<String> musicIds() {
        List<String> ids = new ArrayList<>();
        for (CsMusicCatalog.Kit k : CsMusicCatalog.KITS) {
            ids.add(k.id());
        }
        return ids;
    }

    private static void ok(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_288197_(() -> Component.m_237113_(text), true);
    }

    /**
     * Sends the text as an error and returns 0, so a failed call yields a command result of zero.
     */
    private static int fail(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_81352_(Component.m_237113_(text));
        return 0;
    }

    /**
     * Grants an item to each target. {@code kind} is one of skin / case / key /
     * knife / musickit and {@code id} the item id (greedy for knives, so it may
     * contain spaces). Validates the id against the relevant catalog first.
     */
    private static int give(CommandContext<CommandSourceStack> c, String kind, int count) throws CommandSyntaxException {
        // Trimming matters for knives, whose greedy id can carry trailing spaces. The word-type
        // ids used by the other kinds cannot contain spaces.
        String id = StringArgumentType.getString(c, "id").trim();
        // All validation finishes before any target is resolved, so an unknown id or kind fails
        // without changing any player.
        switch (kind) {
            case "skin":
                if (CsSkinLookup.skin(id) == null) return fail(c, "Нет такого скина: " + id);
                break;
            case "case":
            case "key":
                if (CsCaseCatalog.byId(id) == null) return fail(c, "Нет такого кейса: " + id);
                break;
            case "knife": {
                CsKnifeCatalog.Knife kn = CsKnifeCatalog.byId(id);
                // Base T/CT knives are rejected along with unknown ids, as the message says every
                // player already has them.
                if (kn == null || kn.base()) {
                    return fail(c, "Нет такого ножа (базовые T/CT есть у всех): " + id);
                }
                break;
            }
            case "musickit":
                if (CsMusicCatalog.byId(id) == null) return fail(c, "Нет такого музыкального пака: " + id);
                break;
            default:
                return fail(c, "Неизвестный тип: " + kind);
        }
        int players = 0;
        for (ServerPlayer p : EntityArgument.m_91477_(c, "targets")) {
            switch (kind) {
                case "skin":
                    // Skins and music kits are granted one call per unit. For example, count 3
                    // makes three grantSkin calls, then a single sendData after the loop, so each
                    // player gets one update rather than three.
                    for (int i = 0; i < count; i++) {
                        CsPlayerData.grantSkin(p, id);
                    }
                    CsPlayerData.sendData(p);
                    break;
                case "case":
                    // Cases and keys pass the whole count to the vault in one call. No sendData is
                    // issued here.
                    CsCaseVault.addCases(p, id, count);
                    break;
                case "key":
                    CsCaseVault.addKeys(p, id, count);
                    break;
                case "musickit":
                    for (int i = 0; i < count; i++) {
                        CsMusicKits.grant(p, id);
                    }
                    CsPlayerData.sendData(p);
                    break;
                // Knives ignore count; the parser never supplies one, so it arrives as 1.
                default: // knife
                    CsKnifeData.grantKnife(p, id);
                    CsKnifeData.sendData(p);
                    break;
            }
            players++;
        }
        // The " xN" suffix is left out for knives because their count is always 1.
        ok(c, "Выдано: " + kind + " " + id + (kind.equals("knife") ? "" : " x" + count)
                + ", игроков: " + players);
        // The command result is the number of targets processed, not the number of items granted.
        return players;
    }

    /** Revokes an item from each target and reports the total removed. */
    private static int remove(CommandContext<CommandSourceStack> c, String kind, int count) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "id").trim();
        int players = 0;
        // Sums what was removed across all targets for the final report.
        int removedTotal = 0;
        for (ServerPlayer p : EntityArgument.m_91477_(c, "targets")) {
            switch (kind) {
                case "skin": {
                    int r = 0;
                    for (int i = 0; i < count; i++) {
                        // Ownership is checked before each revoke, so the loop stops once the
                        // player runs out. With count 5 and 2 owned, two revokes run, the third
                        // check sees 0, and r ends at 2.
                        if (CsPlayerData.skinCount(p, id) <= 0) {
                            break;
                        }
                        CsPlayerData.revokeSkin(p, id);
                        r++;
                    }
                    CsPlayerData.sendData(p);
                    removedTotal += r;
                    break;
                }
                case "case":
                    // The vault returns how many were actually taken, which is added directly.
                    removedTotal += CsCaseVault.removeCases(p, id, count);
                    break;
                case "key":
                    removedTotal += CsCaseVault.removeKeys(p, id, count);
                    break;
                case "musickit":
                    for (int i = 0; i < count; i++) {
                        // Only revokes that return true are counted. Asking to remove 3 of a kit
                        // owned once adds 1.
                        if (CsMusicKits.revoke(p, id)) {
                            removedTotal++;
                        }
                    }
                    CsPlayerData.sendData(p);
                    break;
                default: // knife
                    // revokeKnife's result is not read, so each knife target adds exactly one to
                    // the total.
                    CsKnifeData.revokeKnife(p, id);
                    CsKnifeData.sendData(p);
                    removedTotal++;
                    break;
            }
            players++;
        }
        ok(c, "Убрано: " + kind + " " + id + " - " + removedTotal + " шт., игроков: " + players);
        return players;
    }

    /** Wipes player(s) back to a clean slate of the chosen category. */
    private static int clear(CommandContext<CommandSourceStack> c, String what) throws CommandSyntaxException {
        // Each category has its own counter, summed over all targets. Categories that were not
        // selected stay at 0 in the report.
        int players = 0;
        int skins = 0;
        int boxes = 0;
        int knives = 0;
        int music = 0;
        for (ServerPlayer p : EntityArgument.m_91477_(c, "targets")) {
            // The category blocks are independent ifs rather than a switch, so "all" runs every
            // block for each player.
            if (what.equals("skins") || what.equals("all")) {
                skins += CsPlayerData.clearSkins(p);
            }
            if (what.equals("cases") || what.equals("all")) {
                boxes += CsCaseVault.clearBoxes(p);
            }
            if (what.equals("knives") || what.equals("all")) {
                // Iterating over a copy keeps the loop valid if revokeKnife changes the collection
                // that extraUnlocked returned. Only extra knives are revoked; base knives are not
                // in that collection.
                for (String id : new ArrayList<>(CsKnifeData.extraUnlocked(p))) {
                    CsKnifeData.revokeKnife(p, id);
                    knives++;
                }
                // Knife data is sent even when the player had nothing to revoke.
                CsKnifeData.sendData(p);
            }
            if (what.equals("music") || what.equals("all")) {
                music += CsMusicKits.clear(p);
                // Music changes are pushed through CsPlayerData.sendData, as in give and remove.
                CsPlayerData.sendData(p);
            }
            players++;
        }
        ok(c, "Очищено (" + what + "): скинов " + skins + ", кейсов и ключей " + boxes
                + ", ножей " + knives + ", музыкальных паков " + music + "; игроков: " + players);
        return players;
    }

    private static int list(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // list accepts exactly one player, unlike the multi-target branches.
        ServerPlayer p = EntityArgument.m_91474_(c, "target");
        StringBuilder skins = new StringBuilder();
        // Each skin gets a count suffix only when it is owned more than once. One copy prints
        // "id"; three print "id x3".
        for (String id : CsPlayerData.unlockedSkins(p)) {
            if (skins.length() > 0) {
                skins.append(", ");
            }
            int n = CsPlayerData.skinCount(p, id);
            skins.append(id);
            if (n > 1) {
                skins.append(" x").append(n);
            }
        }
        StringBuilder boxes = new StringBuilder();
        // Walks the whole case catalog and skips cases where both counts are 0. Holding 2 cases
        // and 0 keys of one id still prints "(кейсов 2, ключей 0)".
        for (CsCaseCatalog.Case cs : CsCaseCatalog.CASES) {
            int cases = CsCaseVault.caseTotal(p, cs.id());
            int keys = CsCaseVault.keyTotal(p, cs.id());
            if (cases == 0 && keys == 0) {
                continue;
            }
            if (boxes.length() > 0) {
                boxes.append(", ");
            }
            boxes.append(cs.id()).append(" (кейсов ").append(cases).append(", ключей ").append(keys).append(")");
        }
        // An empty join gives "", which the output lines below replace with "нет".
        String knives = String.join(", ", CsKnifeData.extraUnlocked(p));
        String music = String.join(", ", CsMusicKits.owned(p));
        String musicSel = String.join("/", CsMusicKits.selectedAll(p));
        String name = p.m_36316_().getName();
        ok(c, name + " - скины: " + (skins.length() == 0 ? "нет" : skins));
        ok(c, name + " - кейсы/ключи: " + (boxes.length() == 0 ? "нет" : boxes));
        ok(c, name + " - доп. ножи: " + (knives.isEmpty() ? "нет" : knives));
        // The selection suffix is dropped when the joined selections equal "//", which is what
        // three empty slots produce. Any chosen slot makes the suffix appear.
        ok(c, name + " - музыкальные паки: " + (music.isEmpty() ? "нет" : music)
                + (musicSel.equals("//") ? "" : " (выбор меню/старт/MVP: " + musicSel + ")"));
        // Always returns 1, since exactly one player was reported.
        return 1;
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // Only players that meet the permission check can run any branch of the tree. "clear
        // <targets>" with no category falls back to "all". Give and remove share their per-kind
        // nodes through countable.
        event.getDispatcher().register(
                Commands.m_82127_("csinv")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("give")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(countable("skin", SKIN_IDS, true))
                                        .then(countable("case", CASE_IDS, true))
                                        .then(countable("key", CASE_IDS, true))
                                        .then(countable("knife", KNIFE_IDS, true))
                                        .then(countable("musickit", MUSIC_IDS, true))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(countable("skin", SKIN_IDS, false))
                                        .then(countable("case", CASE_IDS, false))
                                        .then(countable("key", CASE_IDS, false))
                                        .then(countable("knife", KNIFE_IDS, false))
                                        .then(countable("musickit", MUSIC_IDS, false))))
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(c -> clear(c, "all"))
                                        .then(Commands.m_82127_("all").executes(c -> clear(c, "all")))
                                        .then(Commands.m_82127_("skins").executes(c -> clear(c, "skins")))
                                        .then(Commands.m_82127_("cases").executes(c -> clear(c, "cases")))
                                        .then(Commands.m_82127_("knives").executes(c -> clear(c, "knives")))
                                        .then(Commands.m_82127_("music").executes(c -> clear(c, "music")))))
                        .then(Commands.m_82127_("list")
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(CsAdminCommands::list))));
    }

    /**
     * One give/remove subcommand for the given thing. Knife uses a greedy string
     * id (no count); skin/case/key/musickit take an id then an optional count.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> countable(String kind,
            SuggestionProvider<CommandSourceStack> ids, boolean give) {
        // Only knives go without a count, because a greedy string must be the last argument and
        // would swallow any number typed after the id.
        boolean withCount = !kind.equals("knife");
        RequiredArgumentBuilder<CommandSourceStack, String> idNode = Commands
                .m_82129_("id", withCount ? StringArgumentType.word() : StringArgumentType.greedyString())
                .suggests(ids);
        // Both branches have the same shape. Running with the id alone uses count 1, and an
        // optional count argument must be between 1 and 10000.
        if (give) {
            idNode.executes(c -> give(c, kind, 1));
            if (withCount) {
                idNode.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 10000))
                        .executes(c -> give(c, kind, IntegerArgumentType.getInteger(c, "count"))));
            }
        } else {
            idNode.executes(c -> remove(c, kind, 1));
            if (withCount) {
                idNode.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 10000))
                        .executes(c -> remove(c, kind, IntegerArgumentType.getInteger(c, "count"))));
            }
        }
        // The literal is named after kind, so the same string later picks the case in the switch
        // inside give or remove.
        return Commands.m_82127_(kind).then(idNode);
    }
}
