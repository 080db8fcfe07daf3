package com.renlelia.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Soft-dependency bridge to zalvabex (com.zalvabex.SprayApi). When the mod is present its
 * spray offset and crosshair-hide flag can be read.
 *
 * <p>Every zalvabex access is reflective, so the jar is never a compile or hard
 * runtime dependency (a missing method or class disables the bridge instead
 * of crashing).</p>
 */
public final class SprayCompat {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String MODID = "zalvabex";

    private static boolean initDone;
    private static boolean failed;
    private static Method offsetM;
    private static Method hideM;

    private SprayCompat() {}

    public static boolean isLoaded() {
        return ModList.get() != null && ModList.get().isLoaded(MODID);
    }

    private static synchronized void init() {
        if (initDone) return;
        initDone = true;
        try {
            Class<?> api = Class.forName("com.zalvabex.SprayApi");
            offsetM = api.getMethod("getFollowOffset");
            hideM = api.getMethod("shouldHideCrosshair");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            failed = true;
            LOGGER.warn("zalvabex is installed but has no SprayApi (update zalvabex); falling back to camera-based recoil follow");
        } catch (Throwable t) {
            failed = true;
            LOGGER.error("Cannot hook zalvabex", t);
        }
    }

    /** Current spray offset from zalvabex; null when zalvabex isn't present/usable. */
    public static double[] offset() {
        if (!isLoaded()) return null;
        init();
        if (failed) return null;
        try {
            return (double[]) offsetM.invoke(null);
        } catch (Throwable t) {
            failed = true;
            LOGGER.error("Reading zalvabex spray offset failed, disabled", t);
            return null;
        }
    }

    /** Whether zalvabex asks to hide the crosshair; false when zalvabex isn't present/usable. */
    public static boolean hideCrosshair() {
        if (!isLoaded()) return false;
        init();
        if (failed) return false;
        try {
            return Boolean.TRUE.equals(hideM.invoke(null));
        } catch (Throwable t) {
            failed = true;
            return false;
        }
    }
}
