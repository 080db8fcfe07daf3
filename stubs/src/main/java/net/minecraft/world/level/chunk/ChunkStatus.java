// Stand-in for Minecraft 1.20.1's ChunkStatus, so this project runs here without the game.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus();
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}
