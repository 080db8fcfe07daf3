// Stand-in for Minecraft 1.20.1's LevelHeightAccessor, so this project runs here without the game.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int m_141937_() { return -64; }

    default int m_151558_() { return 320; }
}
