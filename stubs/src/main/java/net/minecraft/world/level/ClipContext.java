// Stand-in for Minecraft 1.20.1's ClipContext, so this project runs here without the game.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }

    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    /**
     * Ignores the Block mode here; in the game that mode picks which block shape (collider,
     * outline or visual) stops the ray.
     */
    boolean blocks(BlockState s) { return s.m_280555_() || fluid != Fluid.NONE && !s.m_60819_().m_76178_(); }
}
