package com.daltafen.csmenu.client;

import java.lang.reflect.Field;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Тонкая связь с модом прицела: читает/пишет его конфиг чувствительности через
 * reflection ({@code com.cs2scope.ScopeClientConfig}), чтобы CS2 Menu мог его
 * настраивать, не завися от классов мода напрямую.
 *
 * <p>Если мод не установлен — тихо no-op.</p>
 */
public final class CsScopeLink {

    public static final double MIN = 0.05, MAX = 3.0;

    private static ForgeConfigSpec.ConfigValue<Double> level1, level2;
    private static boolean loaded, available;

    private CsScopeLink() {
    }

    /**
     * loaded is set before the lookup, so a missing or failed config is never searched for again.
     */
    private static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            Class<?> cfg = Class.forName("com.cs2scope.ScopeClientConfig");
            Field f1 = cfg.getField("SENSITIVITY_LEVEL1");
            Field f2 = cfg.getField("SENSITIVITY_LEVEL2");
            //noinspection unchecked
            level1 = (ForgeConfigSpec.ConfigValue<Double>) f1.get(null);
            //noinspection unchecked
            level2 = (ForgeConfigSpec.ConfigValue<Double>) f2.get(null);
            available = level1 != null && level2 != null;
        } catch (Throwable t) {
            available = false;
        }
    }

    public static boolean available() {
        load();
        return available;
    }

    /** Текущий множитель чувствительности уровня 1 или 2 (1.0 если мода нет). */
    public static double get(int level) {
        load();
        if (!available) return 1.0;
        try {
            // Any level other than 2 reads level 1.
            ForgeConfigSpec.ConfigValue<Double> v = level == 2 ? level2 : level1;
            return Math.max(MIN, Math.min(MAX, v.get()));
        } catch (Throwable t) {
            // One failed read turns the link off for the rest of the session. After that get
            // returns 1.0 and set does nothing.
            available = false;
            return 1.0;
        }
    }

    public static void set(int level, double value) {
        load();
        if (!available) return;
        try {
            ForgeConfigSpec.ConfigValue<Double> v = level == 2 ? level2 : level1;
            v.set(Math.max(MIN, Math.min(MAX, value)));
            v.save(); // ForgeConfigSpec.ConfigValue.save()
        } catch (Throwable t) {
            available = false;
        }
    }

    // слайдер 0..1 ↔ множитель MIN..MAX (линейно)
    public static double fromSlider(double s) {
        // There is no clamp here, so s outside 0..1 gives values outside MIN..MAX. set clamps them
        // later. Example: 0.5 gives 0.05 + 0.5 * 2.95 = 1.525.
        return MIN + s * (MAX - MIN);
    }

    public static double toSlider(double v) {
        // Example: 1.0 maps to 0.95 / 2.95, about 0.322.
        return (Math.max(MIN, Math.min(MAX, v)) - MIN) / (MAX - MIN);
    }
}
