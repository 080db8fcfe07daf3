// Stand-in for Minecraft 1.20.1's Camera (at the player's eyes), so this project runs here without the game.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;

    public void setup(Entity e, float partialTick) {
        entity = e;
        if (e == null) return;
        Vec3 p = e.m_20318_(partialTick);
        position = p.m_82520_(0, e.m_20192_(), 0);
        xRot = e.m_5686_(partialTick);
        yRot = e.m_5675_(partialTick);
    }

    public Vec3 m_90583_() { return position; }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public Entity getEntity() { return entity; }
}
