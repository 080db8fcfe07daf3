// Part of the stand-in server: the few vanilla commands this project's jobs need (/team, /kill, /damage, /give), as the game offers them.
package standin;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers /team, /kill, /damage and /give, each needing permission level 2, with a reduced
 * syntax. Only players are accepted as targets, whereas vanilla's /kill takes any entities and
 * /team leave takes any score holders.
 */
final class VanillaCommands {
    private static final DynamicCommandExceptionType UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown item '" + id + "'"));

    private VanillaCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("team").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "team");
                    Scoreboard sb = c.getSource().m_81372_().m_6188_();
                    // An existing name gives a failure message and returns 0, whereas vanilla
                    // throws a command error.
                    if (sb.getPlayerTeam(name) != null) {
                        c.getSource().m_81352_(Component.m_237113_("A team already exists by that name"));
                        return 0;
                    }
                    sb.addPlayerTeam(name);
                    c.getSource().m_288197_(() -> Component.m_237113_("Created team [" + name + "]"), true);
                    return 1;
                })))
                .then(Commands.m_82127_("join").then(Commands.m_82129_("team", StringArgumentType.word())
                        .executes(c -> join(c.getSource(), StringArgumentType.getString(c, "team"), java.util.List.of(c.getSource().m_81375_())))
                        .then(Commands.m_82129_("members", EntityArgument.m_91470_())
                                .executes(c -> join(c.getSource(), StringArgumentType.getString(c, "team"), EntityArgument.m_91477_(c, "members"))))))
                .then(Commands.m_82127_("leave").then(Commands.m_82129_("members", EntityArgument.m_91470_()).executes(c -> {
                    Collection<ServerPlayer> ps = EntityArgument.m_91477_(c, "members");
                    for (ServerPlayer p : ps) c.getSource().m_81372_().m_6188_().removePlayerFromTeam(p.getScoreboardName());
                    c.getSource().m_288197_(() -> Component.m_237113_("Removed " + ps.size() + " member(s) from any team"), true);
                    return ps.size();
                })))
                .then(Commands.m_82127_("modify").then(Commands.m_82129_("team", StringArgumentType.word())
                        .then(Commands.m_82127_("color").then(Commands.m_82129_("value", StringArgumentType.word()).executes(c -> {
                            PlayerTeam t = team(c.getSource(), StringArgumentType.getString(c, "team"));
                            ChatFormatting f = ChatFormatting.getByName(StringArgumentType.getString(c, "value"));
                            if (t == null || f == null || !f.isColor()) return 0;
                            t.setColor(f);
                            c.getSource().m_288197_(() -> Component.m_237113_("Updated the color for team [" + t.m_5758_() + "]"), true);
                            return 1;
                        }))))));
        d.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
                .executes(c -> kill(c.getSource(), java.util.List.of(c.getSource().m_81375_())))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(c -> kill(c.getSource(), EntityArgument.m_91477_(c, "targets")))));
        d.register(Commands.m_82127_("damage").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_()).then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                        .executes(c -> damage(c.getSource(), EntityArgument.m_91474_(c, "target"), (float) DoubleArgumentType.getDouble(c, "amount"), null))
                        .then(Commands.m_82127_("by").then(Commands.m_82129_("entity", EntityArgument.m_91466_())
                                .executes(c -> damage(c.getSource(), EntityArgument.m_91474_(c, "target"), (float) DoubleArgumentType.getDouble(c, "amount"),
                                        EntityArgument.m_91474_(c, "entity"))))))));
        d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).then(Commands.m_82129_("item", VanillaCommands::item)
                        .executes(c -> give(c.getSource(), EntityArgument.m_91477_(c, "targets"), c.getArgument("item", ItemStack.class), 1))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1)).executes(c -> give(c.getSource(),
                                EntityArgument.m_91477_(c, "targets"), c.getArgument("item", ItemStack.class), IntegerArgumentType.getInteger(c, "count")))))));
    }

    /** An item argument as the game reads it: the item's id, then its NBT as an SNBT compound, e.g. csmenu:music_kit{CscMusicKit:"ghost_01"}. */
    private static ItemStack item(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        while (r.canRead() && (StringReader.isAllowedInUnquotedString(r.peek()) || r.peek() == ':')) r.skip();
        String id = r.getString().substring(start, r.getCursor());
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        if (item == null) {
            r.setCursor(start);
            throw UNKNOWN_ITEM.createWithContext(r, id);
        }
        ItemStack stack = new ItemStack(item);
        if (r.canRead() && r.peek() == '{') stack.setTag(compound(r));
        return stack;
    }

    /** An SNBT compound of compounds, strings, numbers (suffixes b, L, f, d) and booleans. */
    private static CompoundTag compound(StringReader r) throws CommandSyntaxException {
        CompoundTag tag = new CompoundTag();
        r.expect('{');
        r.skipWhitespace();
        while (r.canRead() && r.peek() != '}') {
            String key = r.readString();
            r.skipWhitespace();
            r.expect(':');
            r.skipWhitespace();
            if (r.canRead() && r.peek() == '{') tag.m_128365_(key, compound(r));
            else if (r.canRead() && StringReader.isQuotedStringStart(r.peek())) tag.m_128359_(key, r.readQuotedString());
            else value(tag, key, r.readUnquotedString());
            r.skipWhitespace();
            if (!r.canRead() || r.peek() != ',') break;
            r.skip();
            r.skipWhitespace();
        }
        r.expect('}');
        return tag;
    }

    private static void value(CompoundTag tag, String key, String v) {
        if (v.equals("true") || v.equals("false")) tag.m_128379_(key, v.equals("true"));
        else if (v.matches("-?\\d+[bB]")) tag.m_128344_(key, Byte.parseByte(v.substring(0, v.length() - 1)));
        else if (v.matches("-?\\d+[lL]")) tag.m_128356_(key, Long.parseLong(v.substring(0, v.length() - 1)));
        else if (v.matches("-?\\d+")) tag.m_128405_(key, Integer.parseInt(v));
        else if (v.matches("-?\\d*\\.?\\d+[fF]")) tag.m_128350_(key, Float.parseFloat(v));
        else if (v.matches("-?\\d*\\.?\\d+[dD]?")) tag.putDouble(key, Double.parseDouble(v));
        else tag.m_128359_(key, v);
    }

    private static int give(CommandSourceStack src, Collection<ServerPlayer> ps, ItemStack item, int count) {
        for (ServerPlayer p : ps) {
            ItemStack stack = item.m_41777_();
            // The whole count goes into one stack, with no upper limit on count and no split into
            // stacks of the item's maximum size as vanilla does.
            stack.grow(count - 1);
            p.m_150109_().m_36054_(stack);
        }
        src.m_288197_(() -> Component.m_237113_("Gave " + count + " [" + item.m_41786_().getString() + "] to "
                + (ps.size() == 1 ? ps.iterator().next().m_36316_().getName() : ps.size() + " players")), true);
        return ps.size();
    }

    private static PlayerTeam team(CommandSourceStack src, String name) {
        PlayerTeam t = src.m_81372_().m_6188_().getPlayerTeam(name);
        if (t == null) src.m_81352_(Component.m_237113_("Unknown team '" + name + "'"));
        return t;
    }

    private static int join(CommandSourceStack src, String name, Collection<ServerPlayer> ps) {
        PlayerTeam t = team(src, name);
        if (t == null) return 0;
        for (ServerPlayer p : ps) src.m_81372_().m_6188_().addPlayerToTeam(p.getScoreboardName(), t);
        src.m_288197_(() -> Component.m_237113_("Added " + ps.size() + " member(s) to team [" + name + "]"), true);
        return ps.size();
    }

    private static int kill(CommandSourceStack src, Collection<ServerPlayer> ps) {
        // die is called directly rather than dealing damage first.
        for (ServerPlayer p : ps) p.die(new DamageSource("genericKill", null));
        src.m_288197_(() -> Component.m_237113_("Killed " + (ps.size() == 1 ? ps.iterator().next().m_36316_().getName() : ps.size() + " entities")), true);
        return ps.size();
    }

    private static int damage(CommandSourceStack src, ServerPlayer target, float amount, Entity by) throws CommandSyntaxException {
        target.hurt(new DamageSource(by == null ? "generic" : "player", by), amount);
        src.m_288197_(() -> Component.m_237113_("Applied " + amount + " damage to " + target.m_36316_().getName()), true);
        return 1;
    }
}
