/*
 * Gets and sets a boolean tracer field on bullet entities through reflection, with no compile-time
 * reference to their class. The private field lookup resolves the Field once from the first bullet
 * passed in, searching up the superclass chain. It caches that Field for all later calls and, on
 * failure, marks failed so the lookup is never retried. The getter then yields false and the
 * setter does nothing.
 */
package com.zalvabex;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/**
 * 反射访问 TACZ 子弹实体的 isTracerAmmo 字段（无编译期依赖）。
 * 读不到字段就什么都不做。
 *
 * 字段可能声明在父类上，按类层级向上找。
 */
public final class TaczReflect {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static Field tracerField;
    private static boolean failed;

    private TaczReflect() {}

    /**
     * The cached Field is reused for later bullets whatever their class.
     */
    private static Field field(Entity bullet) {
        if (tracerField == null && !failed) {
            try {
                Class<?> c = bullet.getClass();
                while (c != null && tracerField == null) {
                    try {
                        tracerField = c.getDeclaredField("isTracerAmmo");
                    } catch (NoSuchFieldException ignored) {
                        // Climbs only when the field is absent here; the loop stops once the chain
                        // runs past Object.
                        c = c.getSuperclass();
                    }
                }
                if (tracerField == null) throw new NoSuchFieldException("isTracerAmmo");
                // Required to read or write a non-public declared field.
                tracerField.setAccessible(true);
            } catch (Throwable t) {
                failed = true;
                // Cleared so a Field that could not be made accessible is not cached.
                tracerField = null;
                LOGGER.error("[zalvabex] cannot access EntityKineticBullet.isTracerAmmo, tracer control disabled", t);
            }
        }
        return tracerField;
    }

    public static boolean getTracer(Entity bullet) {
        Field f = field(bullet);
        if (f == null) return false;
        try {
            // A type or receiver mismatch throws here and is reported as false.
            return f.getBoolean(bullet);
        } catch (Throwable t) {
            return false;
        }
    }

    public static void setTracer(Entity bullet, boolean v) {
        Field f = field(bullet);
        if (f == null) return;
        try {
            f.setBoolean(bullet, v);
        } catch (Throwable ignored) {
        }
    }
}
