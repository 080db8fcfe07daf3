package com.renlelia.client;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * While our crosshair is active, switches TACZ's own HUD crosshair to EMPTY so the two
 * never overlap; when it is no longer active the previous TACZ setting is restored —
 * including across a client restart (the original value is persisted first).
 *
 * Config values are looked up by their dotted path (here "render.CrosshairType") in TACZ's
 * client config; if the option is missing nothing happens.
 */
public final class TaczConfigControl {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PATH_CROSSHAIR = "render.CrosshairType";
    /** Crosshair type value that makes TACZ draw no crosshair. */
    private static final String DISABLED = "EMPTY";

    private TaczConfigControl() {}

    private static Path backupFile() {
        return FMLPaths.CONFIGDIR.get().resolve("renlelia-tacz-backup.txt");
    }

    /** Finds the value at a dotted path in TACZ's client config, or null. */
    @SuppressWarnings("unchecked")
    private static ForgeConfigSpec.ConfigValue<Object> find(String path) {
        try {
            Set<ModConfig> set = ConfigTracker.INSTANCE.configSets().get(ModConfig.Type.CLIENT);
            // No CLIENT config set means no TACZ option to change.
            if (set == null) return null;
            for (ModConfig mc : set) {
                if (!TaczCompat.MODID.equals(mc.getModId())) continue;
                if (!(mc.getSpec() instanceof ForgeConfigSpec fs)) continue;
                Object o = fs.getValues().get(path);
                if (o instanceof ForgeConfigSpec.ConfigValue<?> cv) {
                    return (ForgeConfigSpec.ConfigValue<Object>) cv;
                }
            }
        } catch (Throwable t) {
            // Any lookup failure counts as "option missing", so callers just skip.
            LOGGER.debug("TACZ config lookup failed", t);
        }
        return null;
    }

    private static String asName(Object v) {
        // Enums are stored by name() so the backup text matches what is compared against "EMPTY"
        // and written back.
        return v instanceof Enum<?> e ? e.name() : String.valueOf(v);
    }

    /** @param ourActive true to suppress TACZ's crosshair, false to restore it. */
    public static void sync(boolean ourActive) {
        if (!TaczCompat.isLoaded()) return;
        ForgeConfigSpec.ConfigValue<Object> cv = find(PATH_CROSSHAIR);
        if (cv == null) return;
        try {
            String cur = asName(cv.get());
            Path backup = backupFile();
            if (ourActive) {
                // Already EMPTY means no backup is written, so deactivating later leaves TACZ at
                // EMPTY.
                if (!DISABLED.equalsIgnoreCase(cur)) {
                    // Persist the original BEFORE overwriting it, so a crash/restart can still restore.
                    if (!Files.exists(backup)) Files.writeString(backup, cur);
                    cv.set(DISABLED);
                    // Saving writes the change to disk, so a restart before deactivation still
                    // starts with EMPTY.
                    cv.save();
                }
            } else if (Files.exists(backup)) {
                String original = Files.readString(backup).trim();
                // Only restore if we are still the ones who set EMPTY; otherwise the user changed it.
                if (DISABLED.equalsIgnoreCase(cur) && !original.isEmpty()) {
                    cv.set(original);
                    cv.save();
                }
                // The backup is deleted even when nothing was restored, so the next activation
                // records the value current at that time.
                Files.delete(backup);
            }
        } catch (Throwable t) {
            LOGGER.warn("Could not update TACZ crosshair option", t);
        }
    }

    private static final String PATH_HOLD_TO_AIM = "key.HoldToAim";

    /**
     * TACZ's "Hold to aim" client setting: true = hold to aim, false = aim toggles.
     * False if unavailable.
     */
    public static boolean holdToAim() {
        ForgeConfigSpec.ConfigValue<Object> cv = find(PATH_HOLD_TO_AIM);
        if (cv == null) return false;
        try {
            // Values that are not Boolean.TRUE count as toggle aiming.
            return Boolean.TRUE.equals(cv.get());
        } catch (Throwable t) {
            return false;
        }
    }
}
