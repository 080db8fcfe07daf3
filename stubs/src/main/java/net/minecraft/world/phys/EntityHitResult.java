// Stand-in for Minecraft 1.20.1's EntityHitResult, so this project runs here without the game.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }

    @Override
    public Type m_6662_() { return Type.ENTITY; }
}
