/*
 * Reads and writes another mod's static minimap settings by reflection, so this code runs with or
 * without that mod. The first public call runs load(), which resolves the settings and corner
 * classes once. It marks the link available only if both classes exist and the settings class
 * exposes isEnabled and save. While the link is unavailable, or whenever a reflective call fails,
 * getters return their supplied default and setters do nothing. Setters change values only in
 * memory until save() is called.
 */
package com.daltafen.csmenu.client;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Мягкая связка с модом CS2 Minimap: читает/пишет его настройки через рефлексию.
 * Все вызовы проверяют доступность: нет мода — тихий no-op.
 */
public final class MinimapLink {
    private static final String SETTINGS = "com.ixbevo.cs2minimap.client.MinimapSettings";
    private static final String CORNER = "com.ixbevo.cs2minimap.client.Corner";
    public static final String[] CORNERS = {"TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT"};

    private static Class<?> settings;
    private static Class<?> cornerClass;
    private static boolean loaded;
    private static boolean available;

    private MinimapLink() {}

    private static synchronized void load() {
        if (loaded) return;
        // This is set before the lookup, so a failed load is never retried and the link stays
        // unavailable for the life of the class.
        loaded = true;
        try {
            settings = Class.forName(SETTINGS);
            cornerClass = Class.forName(CORNER);
            settings.getMethod("isEnabled");
            settings.getMethod("save");
            available = true;
        } catch (Throwable t) {
            available = false;
        }
    }

    public static boolean available() {
        load();
        return available;
    }

    private static final Map<String, Method> CACHE = new HashMap<>();

    private static Method method(String name, Class<?>... args) throws NoSuchMethodException {
        // The key is the method name plus the argument count, so "setZoom" with one parameter is
        // cached as "setZoom1".
        String key = name + args.length;
        Method m = CACHE.get(key);
        if (m == null) {
            m = settings.getMethod(name, args);
            CACHE.put(key, m);
        }
        return m;
    }

    public static boolean getBool(String getter, boolean def) {
        if (!available()) return def;
        // The method is invoked with a null receiver, so it must be static. A null or non-Boolean
        // result throws inside the try and yields def.
        try { return (Boolean) method(getter).invoke(null); } catch (Throwable t) { return def; }
    }

    public static void setBool(String setter, boolean v) {
        if (!available()) return;
        try { method(setter, boolean.class).invoke(null, v); } catch (Throwable ignored) {}
    }

    public static int getInt(String getter, int def) {
        if (!available()) return def;
        try { return ((Number) method(getter).invoke(null)).intValue(); } catch (Throwable t) { return def; }
    }

    public static void setInt(String setter, int v) {
        if (!available()) return;
        try { method(setter, int.class).invoke(null, v); } catch (Throwable ignored) {}
    }

    public static double getDouble(String getter, double def) {
        if (!available()) return def;
        try { return ((Number) method(getter).invoke(null)).doubleValue(); } catch (Throwable t) { return def; }
    }

    public static void setDouble(String setter, double v) {
        if (!available()) return;
        try { method(setter, double.class).invoke(null, v); } catch (Throwable ignored) {}
    }

    public static String getCorner() {
        if (!available()) return CORNERS[0];
        try { return ((Enum<?>) method("getCorner").invoke(null)).name(); } catch (Throwable t) { return CORNERS[0]; }
    }

    public static void setCorner(String name) {
        if (!available()) return;
        try {
            // An unknown name makes Enum.valueOf throw, which is swallowed, so the corner stays as
            // it was.
            Object e = Enum.valueOf((Class<Enum>) cornerClass, name);
            method("setCorner", cornerClass).invoke(null, e);
        } catch (Throwable ignored) {}
    }

    public static void save() {
        if (!available()) return;
        try { method("save").invoke(null); } catch (Throwable ignored) {}
    }
    /** Сбрасывает настройки миникарты к значениям по умолчанию и сохраняет их. */
    public static void resetDefaults() {
        setBool("setEnabled", true);
        setBool("setRotate", true);
        setCorner("TOP_LEFT");
        setInt("setSizePercent", 22);
        setInt("setOpacityPercent", 85);
        setDouble("setZoom", 1.0);
        setBool("setShowEnemies", true);
        setBool("setShowDeaths", true);
        setDouble("setDeathSeconds", 4.0);
        setBool("setShowSites", true);
        setBool("setShowSiteLabel", true);
        save();
    }

}
