// Stand-in for Minecraft 1.20.1's FormattedCharSequence (one laid-out line: its text and its style), so this project runs here without the game.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = forward("", Style.EMPTY);

    String text();

    Style style();

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            public String text() { return text; }

            public Style style() { return style; }
        };
    }
}
