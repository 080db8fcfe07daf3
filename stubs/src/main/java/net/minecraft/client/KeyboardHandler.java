// Stand-in for Minecraft 1.20.1's KeyboardHandler (the clipboard, kept in memory), so this project runs here without the game.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String m_90876_() { return clipboard; }

    public void m_90911_(String s) { clipboard = s == null ? "" : s; }
}
