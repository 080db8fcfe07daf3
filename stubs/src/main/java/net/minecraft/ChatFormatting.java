// Stand-in for Minecraft 1.20.1's ChatFormatting, so this project runs here without the game.
package net.minecraft;

import javax.annotation.Nullable;

public enum ChatFormatting {
    BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000), DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF), RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', -1), BOLD('l', -1), STRIKETHROUGH('m', -1), UNDERLINE('n', -1), ITALIC('o', -1), RESET('r', -1);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() { return color >= 0; }

    @Nullable
    public Integer getColor() { return color >= 0 ? color : null; }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    /**
     * Matches only the exact lowercase name, so "darkblue" gives null here, while the game strips
     * non-letters from both names before comparing and finds DARK_BLUE.
     */
    @Nullable
    public static ChatFormatting getByName(@Nullable String name) {
        if (name == null) return null;
        for (ChatFormatting f : values()) if (f.getName().equals(name.toLowerCase(java.util.Locale.ROOT))) return f;
        return null;
    }

    @Override
    public String toString() { return "\u00a7" + code; }
}
