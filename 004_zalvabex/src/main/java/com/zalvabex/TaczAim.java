/*
 * Reads through reflection whether a living entity is aiming, resolving the gun mod's operator
 * methods once on first use. isAiming gets the entity's operator, then prefers the aiming progress
 * value, counting 0.9 or more as aimed, and falls back to the boolean flag. Any lookup or call
 * failure sets the shared failed flag, and from then on every call returns true.
 */
package com.zalvabex;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;

/**
 * 反射读 TACZ 瞄准状态：用于"狙击枪取消视野散布"机制，区分开镜/腰射。
 * 优先读瞄准进度(getSynAimingProgress)，否则读 boolean(getSynIsAiming)。
 * 读不到按"始终开镜"降级。
 */
public final class TaczAim {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean initDone, failed;
    private static Method from, progress, flag;

    private TaczAim() {}

    /**
     * Synchronized, and initDone is set before the lookups, so resolution runs once even if it
     * throws.
     */
    private static synchronized void init() {
        if (initDone) return;
        initDone = true;
        try {
            Class<?> c = Class.forName("com.tacz.guns.api.entity.IGunOperator");
            from = c.getMethod("fromLivingEntity", LivingEntity.class);
            try { progress = c.getMethod("getSynAimingProgress"); }
            catch (NoSuchMethodException ignored) {}
            try { flag = c.getMethod("getSynIsAiming"); }
            catch (NoSuchMethodException ignored) {}
            // Neither getter exists, so this throws into the catch to mark the reader failed.
            if (progress == null && flag == null) throw new NoSuchMethodException("getSynAimingProgress / getSynIsAiming");
        } catch (Throwable t) {
            failed = true;
            LOGGER.error("[zalvabex] cannot read TACZ aiming state, sniper scope logic disabled (treated as scoped)", t);
        }
    }

    public static boolean isAiming(LivingEntity e) {
        init();
        // 降级=始终开镜：读失败时不对狙击枪乱加散布
        if (failed) return true;
        try {
            // The operator lookup is static, hence the null receiver.
            Object op = from.invoke(null, e);
            if (progress != null) return ((Number) progress.invoke(op)).floatValue() >= 0.9f;
            return (boolean) flag.invoke(op);
        } catch (Throwable t) {
            // One failed invocation turns reading off for the rest of the run.
            failed = true;
            LOGGER.error("[zalvabex] TACZ aiming state read failed, treated as scoped from now on", t);
            return true;
        }
    }
}
