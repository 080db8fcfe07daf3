/*
 * Defines the client config spec in three sections: radar, enemies and markers. Each value has a
 * default, and every numeric value also has an allowed range. The static block builds all values
 * and then SPEC, which ClientBootstrap registers as the CLIENT config.
 */
package com.ixbevo.cs2minimap.client;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MinimapConfig {
    /**
     * SPEC is built last from the same builder, so it covers every value defined before it.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue ROTATE;
    public static final ForgeConfigSpec.EnumValue<Corner> CORNER;
    public static final ForgeConfigSpec.IntValue SIZE;
    public static final ForgeConfigSpec.IntValue OPACITY;
    public static final ForgeConfigSpec.DoubleValue ZOOM;

    public static final ForgeConfigSpec.BooleanValue SHOW_ENEMIES;
    public static final ForgeConfigSpec.IntValue ENEMY_FOV;

    public static final ForgeConfigSpec.IntValue ENEMY_LINGER_MS;

    public static final ForgeConfigSpec.BooleanValue SHOW_DEATHS;
    public static final ForgeConfigSpec.DoubleValue DEATH_SECONDS;
    public static final ForgeConfigSpec.BooleanValue SHOW_SITES;
    public static final ForgeConfigSpec.BooleanValue SHOW_SITE_LABEL;
    public static final ForgeConfigSpec.IntValue SITE_ZONE;

    public static final ForgeConfigSpec.BooleanValue CLAMP_ICONS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // push and pop bracket each section, so values defined between them nest under that
        // section name.
        b.push("radar");
        ENABLED = b.comment("Show the radar").define("enabled", true);
        ROTATE = b.comment("true = map rotates with your view (CS default), false = north is always up")
                .define("rotate", true);
        CORNER = b.comment("Screen corner").defineEnum("corner", Corner.TOP_LEFT);
        SIZE = b.comment("Radar diameter in % of the window height (independent of GUI scale)")
                .defineInRange("size", 22, 10, 40);
        OPACITY = b.comment("Map opacity in %").defineInRange("opacity", 85, 10, 100);
        ZOOM = b.comment("Zoom (1.0 = 40 blocks radius, higher = closer)").defineInRange("zoom", 1.0, 0.5, 4.0);
        CLAMP_ICONS = b.comment("Keep far teammates / sites on the edge of the circle").define("clampIcons", true);
        b.pop();

        b.push("enemies");
        // Enemy dots also require being in a team with a non-empty enemy set, as checked in
        // ClientState.tick.
        SHOW_ENEMIES = b.comment("Show enemies you see with your own eyes (red dot)").define("showEnemies", true);
        // At the upper bound of 360, the half-angle test in ClientState allows 180 degrees on
        // either side.
        ENEMY_FOV = b.comment("Horizontal field of view (degrees) in which an enemy counts as seen")
                .defineInRange("enemyFov", 120, 30, 360);
        ENEMY_LINGER_MS = b.comment("How long (ms) an enemy stays on the radar after you lose sight of it")
                .defineInRange("enemyLingerMs", 400, 0, 3000);
        b.pop();

        b.push("markers");
        SHOW_DEATHS = b.comment("Show red crosses where teammates / killed enemies died").define("showDeaths", true);
        DEATH_SECONDS = b.comment("How long a death cross stays (seconds)")
                .defineInRange("deathSeconds", 4.0, 1.0, 15.0);
        SHOW_SITES = b.comment("Show bombsite letters (A/B)").define("showSites", true);
        SHOW_SITE_LABEL = b.comment("Show 'Bombsite X' text under the radar when you are inside a site")
                .define("showSiteLabel", true);
        SITE_ZONE = b.comment("Half-size of the site zone square in blocks").defineInRange("siteZone", 6, 2, 30);
        b.pop();

        SPEC = b.build();
    }

    private MinimapConfig() {}
}
