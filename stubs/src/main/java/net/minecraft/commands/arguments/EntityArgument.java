// Stand-in for Minecraft 1.20.1's EntityArgument (player names, @s, @p, @a, @r), so this project runs here without the game.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.m_237113_("No player was found"));
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(Component.m_237113_("Only one player is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = new SimpleCommandExceptionType(Component.m_237113_("Selector not allowed"));

    /** A parsed name or selector, resolved against the source when the command runs. */
    public record Selector(String text) {
        /**
         * Selectors need no permission level here; the game requires level 2 and otherwise throws
         * selector not allowed.
         */
        List<ServerPlayer> players(CommandSourceStack src) throws CommandSyntaxException {
            List<ServerPlayer> all = src.m_81377_().m_6846_().m_11314_();
            List<ServerPlayer> out = new ArrayList<>();
            // The first two characters pick the case, so bracketed options such as limit are
            // ignored; the game applies them.
            switch (text.length() >= 2 && text.charAt(0) == '@' ? text.substring(0, 2) : "") {
                case "@s" -> { if (src.getEntity() instanceof ServerPlayer p) out.add(p); }
                // @e yields players only; the game's @e takes all entities and is refused where
                // only players are allowed.
                case "@a", "@e" -> out.addAll(all);
                case "@p" -> all.stream().min(java.util.Comparator.comparingDouble(p -> p.m_20182_().distanceToSqr(src.m_81371_()))).ifPresent(out::add);
                case "@r" -> { if (!all.isEmpty()) out.add(all.get(new java.util.Random().nextInt(all.size()))); }
                // Looked up only by name; the game also accepts a UUID.
                default -> {
                    ServerPlayer p = src.m_81377_().m_6846_().m_11255_(text);
                    if (p != null) out.add(p);
                }
            }
            return out;
        }

        boolean single() { return !(text.startsWith("@a") || text.startsWith("@e")); }
    }

    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument m_91466_() { return new EntityArgument(true); }

    public static EntityArgument m_91470_() { return new EntityArgument(false); }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        Selector s = new Selector(reader.getString().substring(start, reader.getCursor()));
        if (single && !s.single()) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return s;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> l = ctx.getArgument(name, Selector.class).players(ctx.getSource());
        if (l.size() != 1) throw NO_PLAYERS_FOUND.create();
        return l.get(0);
    }

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> l = ctx.getArgument(name, Selector.class).players(ctx.getSource());
        if (l.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return l;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(List.of("@s", "@p", "@r"));
        if (!single) names.add("@a");
        if (ctx.getSource() instanceof CommandSourceStack src) names.addAll(List.of(src.m_81377_().m_6846_().getPlayerNamesArray()));
        return SharedSuggestionProvider.m_82970_(names, builder);
    }
}
