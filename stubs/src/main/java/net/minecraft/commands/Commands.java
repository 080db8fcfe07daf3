// Stand-in for Minecraft 1.20.1's Commands (the server's dispatcher and how it reports errors), so this project runs here without the game.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class Commands {
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public int m_230957_(CommandSourceStack source, String command) {
        return run(dispatcher, source, command.startsWith("/") ? command.substring(1) : command);
    }

    /** Runs a command line, reporting errors to the source as the game does. */
    public static <S extends CommandSourceStack> int run(CommandDispatcher<S> dispatcher, S source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            String raw = e.getRawMessage().getString();
            source.m_81352_(Component.m_237113_(raw.equals("Unknown command") ? "Unknown or incomplete command, see below for error" : raw));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cur = Math.min(e.getInput().length(), e.getCursor());
                String before = e.getInput().substring(Math.max(0, cur - 10), cur);
                // The game also colours this line gray and makes a click suggest the command; here
                // it has neither.
                source.m_81352_(Component.m_237113_((cur > 10 ? "..." : "") + before)
                        .m_7220_(Component.m_237113_(e.getInput().substring(cur)).m_130944_(ChatFormatting.RED, ChatFormatting.UNDERLINE))
                        .m_7220_(Component.m_237113_("<--[HERE]").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC)));
            }
            return 0;
        } catch (RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger(Commands.class).error("Command exception: /{}", command, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
