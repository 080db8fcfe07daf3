// Stand-in for Minecraft 1.20.1's BlockGetter (block lookup and ray clipping), so this project runs here without the game.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    /** Walks the blocks along the segment (voxel traversal) and stops at the first solid one. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo();
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        int x = (int) Math.floor(a.f_82479_), y = (int) Math.floor(a.f_82480_), z = (int) Math.floor(a.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy),
                tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? Math.floor(a.f_82479_) + 1 - a.f_82479_ : a.f_82479_ - Math.floor(a.f_82479_));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? Math.floor(a.f_82480_) + 1 - a.f_82480_ : a.f_82480_ - Math.floor(a.f_82480_));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? Math.floor(a.f_82481_) + 1 - a.f_82481_ : a.f_82481_ - Math.floor(a.f_82481_));
        double t = 0;
        for (int i = 0; i < 4096 && t <= 1.0; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            // Unlike Minecraft, which clips against each block's shape and records the face it
            // hit, this stub treats the whole cell as solid and records no face; the hit point is
            // where the segment enters that cell.
            if (ctx.blocks(m_8055_(pos))) return new BlockHitResult(a.m_82520_(dx * t, dy * t, dz * t), pos, false);
            if (tx <= ty && tx <= tz) { t = tx; tx += tdx; x += sx; }
            else if (ty <= tz) { t = ty; ty += tdy; y += sy; }
            else { t = tz; tz += tdz; z += sz; }
        }
        return new BlockHitResult(b, BlockPos.m_274446_(b), true);
    }
}
