// Stand-in for TACZ's EntityKineticBullet (entity tacz:bullet): a bullet owned by its shooter, flying from the shooter's eyes, so this project runs here without the mod.
package com.tacz.guns.entity;

import com.tacz.guns.GunMod;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Projectile {
    private boolean isTracerAmmo;

    public EntityKineticBullet(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public EntityKineticBullet(Level level, LivingEntity shooter, boolean isTracerAmmo) {
        this(GunMod.BULLET.get(), level);
        setOwner(shooter);
        var eye = shooter.m_146892_();
        moveTo(eye.f_82479_, eye.f_82480_, eye.f_82481_, shooter.m_146908_(), shooter.getXRot());
        this.isTracerAmmo = isTracerAmmo;
    }

    public boolean isTracerAmmo() { return isTracerAmmo; }
}
