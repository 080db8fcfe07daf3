// Stand-in for Minecraft 1.20.1's FireworkRocketEntity, so this project runs here without the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    private final ItemStack stack;

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.FIREWORK_ROCKET, level);
        this.stack = stack.m_41777_();
        moveTo(x, y, z, 0, 0);
        m_20256_(new net.minecraft.world.phys.Vec3(0, 0.05, 0));
    }

    /** Rises and explodes after a second, as a rocket without flight power does. */
    @Override
    public void tick() {
        super.tick();
        if (f_19797_ > 20) discard();
    }
}
