// Stand-in for Minecraft 1.20.1's ChunkAccess (a 16x16 column of its level's blocks), so this project runs here without the game.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess implements BlockGetter, LevelHeightAccessor {
    private final Level level;
    private final int cx, cz;

    public ChunkAccess(Level level, int cx, int cz) {
        this.level = level;
        this.cx = cx;
        this.cz = cz;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }

    public int getX() { return cx; }
}
