// Stand-in for Minecraft 1.20.1's Projectile (an owned entity that flies with its motion), so this project runs here without the game.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerId;
    @Nullable private Entity owner;

    protected Projectile(EntityType<?> type, Level level) { super(type, level); }

    public void setOwner(@Nullable Entity e) {
        owner = e;
        ownerId = e == null ? null : e.m_20148_();
    }

    @Nullable
    public Entity m_19749_() {
        if (owner == null && ownerId != null && m_9236_() != null) owner = m_9236_().getEntityByUUID(ownerId);
        return owner;
    }

    /** Flies along its motion; gone after 200 ticks or when it reaches a solid block. */
    @Override
    public void tick() {
        super.tick();
        var from = m_20182_();
        var to = from.m_82549_(m_20184_());
        var hit = m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS || f_19797_ > 200) {
            discard();
            return;
        }
        setPos(to.f_82479_, to.f_82480_, to.f_82481_);
    }
}
