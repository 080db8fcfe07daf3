/*
 * Reads config/zalvabex/patterns.json into a gun-to-pattern map and four id sets, then answers
 * lookups from them. On first run it copies a bundled default file there. reload drives the flow:
 * it makes sure the file exists, parses it, and passes the root object to parse. parse builds new
 * collections and a fallback pattern locally, then assigns each volatile field in turn. Any
 * failure is caught before those assignments, so the previous data stays. A reader running during
 * the swap may still see old and new collections mixed.
 */
package com.zalvabex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Loads per-gun recoil patterns, silencer attachments and spray-exempt guns.
 * Lookups are lock-free: each map/set is replaced as a whole on reload.
 */
public final class PatternManager {
    private PatternManager() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Keyed by the entry names under "guns". Keys starting with an underscore never appear here.
     */
    private static volatile Map<String, SprayPattern> guns = new HashMap<>();
    private static volatile Set<String> silencers = new HashSet<>();
    private static volatile Set<String> silencedGuns = new HashSet<>();
    private static volatile Set<String> noSprayGuns = new HashSet<>();
    private static volatile Set<String> scopedAccurateGuns = new HashSet<>();
    /**
     * In use until the first successful reload. These seven values match the literals that build
     * falls back to.
     */
    private static volatile SprayPattern fallback = new SprayPattern(null, 9, 1.0, 10.0, 2, 1.1, 1.5);

    /** Lock-free lookup; falls back to the default pattern for unlisted guns. */
    public static SprayPattern get(String gunId) {
        // Any gun without its own entry, including underscore-prefixed keys, shares this single
        // fallback pattern.
        SprayPattern p = guns.get(gunId);
        return p != null ? p : fallback;
    }

    /** True only when the gun has its own entry in patterns.json. */
    public static boolean hasExplicit(String gunId) { return guns.containsKey(gunId); }

    public static boolean isSilencerAttachment(String id) { return silencers.contains(id); }

    public static boolean isSilencedGun(String gunId) { return silencedGuns.contains(gunId); }

    public static boolean isNoSpray(String gunId) { return noSprayGuns.contains(gunId); }

    public static boolean isScopedAccurate(String gunId) { return scopedAccurateGuns.contains(gunId); }

    public static int count() { return guns.size(); }

    public static void reload() {
        try {
            Path dir = FMLPaths.CONFIGDIR.get().resolve("zalvabex");
            Path file = dir.resolve("patterns.json");
            // The bundled default is copied only when the file is missing, so an existing user
            // file is never overwritten.
            if (!Files.exists(file)) {
                Files.createDirectories(dir);
                try (InputStream in = PatternManager.class.getResourceAsStream("/default_patterns.json")) {
                    if (in == null) throw new IllegalStateException("default_patterns.json missing from jar");
                    Files.copy(in, file);
                }
                LOGGER.info("[zalvabex] created default {}", file);
            }
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // getAsJsonObject throws if the top-level value is not an object, and that lands
                // in the catch below.
                parse(JsonParser.parseReader(r).getAsJsonObject());
            }
        } catch (Exception e) {
            // Any exception, including a type mismatch deep inside parse, skips the swap entirely,
            // so lookups keep the earlier collections.
            LOGGER.error("[zalvabex] failed to load patterns.json, keeping previous patterns", e);
        }
    }

    private static void parse(JsonObject root) {
        // Without a "default" object an empty one is used, so base takes every value from the
        // literals in build.
        JsonObject def = root.has("default") ? root.getAsJsonObject("default") : new JsonObject();
        // def is null for the base, but is passed to each gun's build below. That lets a gun entry
        // inherit missing keys from "default" before the literals apply.
        SprayPattern base = build(def, null, null);

        Map<String, SprayPattern> map = new HashMap<>();
        Set<String> sil = new HashSet<>();
        Set<String> silGuns = new HashSet<>();
        Set<String> noSpray = new HashSet<>();
        Set<String> scopedAcc = new HashSet<>();
        if (root.has("silencers")) {
            for (JsonElement el : root.getAsJsonArray("silencers")) sil.add(el.getAsString());
        }
        if (root.has("guns")) {
            for (var e : root.getAsJsonObject("guns").entrySet()) {
                if (e.getKey().startsWith("_")) continue; // allow "_comment" style keys
                JsonObject go = e.getValue().getAsJsonObject();
                // "spray": false => gun is marked as no-spray
                if (go.has("spray") && !go.get("spray").getAsBoolean()) noSpray.add(e.getKey());
                // "scopedAccurate": true => gun is marked as accurate while scoped
                if (go.has("scopedAccurate") && go.get("scopedAccurate").getAsBoolean()) scopedAcc.add(e.getKey());
                // "silenced": true => gun counts as silenced without an attachment
                if (go.has("silenced") && go.get("silenced").getAsBoolean()) silGuns.add(e.getKey());
                // The spray, scopedAccurate and silenced flags above only fill the sets. The same
                // entry still gets a full pattern here.
                map.put(e.getKey(), build(go, def, base));
            }
        }
        // Everything was built in locals first. If parsing throws partway, no field has been
        // touched yet.
        fallback = base;
        silencers = sil;
        silencedGuns = silGuns;
        noSprayGuns = noSpray;
        scopedAccurateGuns = scopedAcc;
        guns = map;
        LOGGER.info("[zalvabex] loaded {} gun patterns", map.size());
    }

    /**
     * Lookup order is the entry, then "default", then dflt. Example: gun {"scale":2} with default
     * {"scale":1.5,"maxUp":8} gives scale 2, maxUp 8, and swing 1.5 from the literal.
     */
    private static double num(JsonObject o, JsonObject def, String key, double dflt) {
        if (o.has(key)) return o.get(key).getAsDouble();
        if (def != null && def.has(key)) return def.get(key).getAsDouble();
        return dflt;
    }

    private static SprayPattern build(JsonObject o, JsonObject def, SprayPattern base) {
        // The int cast truncates, so resetTicks 9.7 becomes 9.
        int reset = (int) num(o, def, "resetTicks", 9);
        double scale = num(o, def, "scale", 1.0);
        double maxUp = num(o, def, "maxUp", 10.0);
        int free = (int) num(o, def, "freeShots", 2);
        double climb = num(o, def, "climbPerShot", 1.1);
        double swing = num(o, def, "swing", 1.5);
        // per shot: [vertical] or [vertical, horizontal]; horizontal defaults to 0
        double[][] explicit = null;
        // "pattern" is read only from o, never from def. Guns therefore do not inherit the
        // default's pattern, although the base pattern uses it because its o is def.
        if (o.has("pattern")) {
            JsonArray arr = o.getAsJsonArray("pattern");
            // Each row has two slots: [3] becomes {3, 0} and [3, -1] becomes {3, -1}. An empty
            // inner array throws on p.get(0), which aborts the whole reload.
            explicit = new double[arr.size()][2];
            for (int i = 0; i < arr.size(); i++) {
                JsonArray p = arr.get(i).getAsJsonArray();
                explicit[i][0] = p.get(0).getAsDouble();
                explicit[i][1] = p.size() > 1 ? p.get(1).getAsDouble() : 0.0;
            }
        }
        // Optional values: taken from the gun entry, else "default", else the literal below.
        double upLimit = num(o, def, "upLimit", 0.0);
        double kick = num(o, def, "kick", 1.0);
        double unscoped = num(o, def, "unscopedSpread", 0.0);
        double scopedMove = num(o, def, "scopedMoveSpread", -1.0);
        return new SprayPattern(explicit, reset, scale, maxUp, free, climb, swing, upLimit, kick,
                unscoped, scopedMove);
    }
}
