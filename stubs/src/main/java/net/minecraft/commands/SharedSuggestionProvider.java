// Stand-in for Minecraft 1.20.1's SharedSuggestionProvider, so this project runs here without the game.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    boolean m_6761_(int level);

    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder) {
        String rest = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Matches prefixes only; the game's suggest also matches the text after any underscore.
        for (String v : values) if (v.toLowerCase(Locale.ROOT).startsWith(rest)) builder.suggest(v);
        return builder.buildFuture();
    }
}
