// Stand-in for Minecraft 1.20.1's ChunkSource: chunks within view distance of a player count as loaded, so this project runs here without the game.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ChunkSource {
    public static final int VIEW_DISTANCE = 8;
    private final Level level;

    public ChunkSource(Level level) { this.level = level; }

    @Nullable
    public ChunkAccess m_7587_(int cx, int cz, ChunkStatus status, boolean load) {
        // The status is ignored, and with load set a chunk always comes back, which the game would
        // first generate.
        if (load || hasChunk(cx, cz)) return new ChunkAccess(level, cx, cz);
        return null;
    }

    public boolean hasChunk(int cx, int cz) {
        for (Player p : level.players()) {
            int px = (int) Math.floor(p.m_20185_()) >> 4, pz = (int) Math.floor(p.m_20189_()) >> 4;
            if (Math.abs(px - cx) <= VIEW_DISTANCE && Math.abs(pz - cz) <= VIEW_DISTANCE) return true;
        }
        return false;
    }
}
