// Stand-in for TACZ's IGunOperator (the gun state TACZ gives every living entity and syncs to clients), so this project runs here without the mod.
package com.tacz.guns.api.entity;

import com.tacz.guns.GunMod;

import net.minecraft.world.entity.LivingEntity;

public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) { return GunMod.operator(entity); }

    boolean getSynIsAiming();

    float getSynAimingProgress();
}
