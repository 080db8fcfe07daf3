// Stand-in for Minecraft 1.20.1's FormattedText, so this project runs here without the game.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) { return () -> text; }
}
