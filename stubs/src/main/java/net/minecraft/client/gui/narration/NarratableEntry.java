// Stand-in for Minecraft 1.20.1's NarratableEntry (no narrator here), so this project runs here without the game.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default boolean isActive() { return true; }
}
