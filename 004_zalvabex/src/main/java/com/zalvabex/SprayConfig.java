/*
 * Declares the main spray config spec: a single builder defines every key in order inside the
 * static block, and each result is stored as a public static handle that the rest of the mod
 * reads. No section is pushed, so every key sits at the top level of the config file. The values
 * cover the master switch and debug logging, the bullet entity ids, spread and pattern
 * multipliers, tracer frequency and range, the upward limit, and the two string lists for
 * spray-less guns and silencer detection.
 */
package com.zalvabex;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/** All tunable spray, spread and tracer values. */
public final class SprayConfig {

    public static final ForgeConfigSpec SPEC;

    // master
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue DEBUG;
    /**
     * Ids in namespace:path form; the default list has the single entry "tacz:bullet", and an
     * empty list is accepted.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BULLET_ENTITIES;

    // spray
    public static final ForgeConfigSpec.DoubleValue GLOBAL_SCALE;
    public static final ForgeConfigSpec.DoubleValue RANDOM_SPREAD;
    public static final ForgeConfigSpec.DoubleValue AIR_SPREAD;
    public static final ForgeConfigSpec.DoubleValue MOVE_SPREAD;
    public static final ForgeConfigSpec.DoubleValue MOVE_SPEED_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue CROUCH_SPREAD_MULT;
    public static final ForgeConfigSpec.DoubleValue CROUCH_PATTERN_SCALE;

    // tracers, spray randomness and upward limit
    public static final ForgeConfigSpec.BooleanValue TRACERS;
    public static final ForgeConfigSpec.IntValue TRACER_EVERY;
    public static final ForgeConfigSpec.DoubleValue UP_LIMIT;
    public static final ForgeConfigSpec.DoubleValue SPRAY_RANDOM;
    public static final ForgeConfigSpec.DoubleValue TRACER_RANGE;
    // guns not in patterns.json whose id contains one of these names have no spray
    public static final ForgeConfigSpec.ConfigValue<java.util.List<? extends String>> NO_SPRAY_NAMES;
    // attachments matching any of these count as a silencer
    public static final ForgeConfigSpec.ConfigValue<java.util.List<? extends String>> SILENCER_PATTERNS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // With no push/pop, keys appear at the top level as "enabled", "globalScale" and so on.
        ENABLED = b.comment("Master switch").define("enabled", true);
        DEBUG = b.comment("Log every handled bullet (velocity before/after) and every tacz:* entity that joins the world")
                .define("debug", false);
        BULLET_ENTITIES = b.comment("Entity type ids that are TACZ bullets")
                .defineListAllowEmpty("bulletEntities", List.of("tacz:bullet"), o -> o instanceof String);

        // Range 0..10; 0 removes the pattern offsets entirely, and the default 0.97 shrinks them
        // slightly.
        GLOBAL_SCALE = b.comment("Multiplier for all pattern offsets").defineInRange("globalScale", 0.97, 0.0, 10.0);
        RANDOM_SPREAD = b.comment("Gaussian random spread (degrees, std-dev) always added on top of the pattern")
                .defineInRange("randomSpread", 0.02, 0.0, 10.0);
        AIR_SPREAD = b.comment("Extra spread (degrees) when the player is not on the ground").defineInRange("airSpread", 3.5, 0.0, 20.0);
        MOVE_SPREAD = b.comment("Extra spread (degrees) when the player is moving").defineInRange("moveSpread", 1.0, 0.0, 20.0);
        // The default 0.1 lies between the quoted sneak-walk speed (0.065) and walk speed (0.21),
        // so sneak-walking stays below the threshold and walking exceeds it.
        MOVE_SPEED_THRESHOLD = b.comment("Horizontal blocks/tick above which the player counts as moving (walk ~0.21, sneak-walk ~0.065)")
                .defineInRange("moveSpeedThreshold", 0.1, 0.0, 2.0);
        CROUCH_SPREAD_MULT = b.comment("Multiplier for the WHOLE random spread (random + move/air) while crouching. 0.3 = crouching is very accurate")
                .defineInRange("crouchTotalSpreadMultiplier", 1.0, 0.0, 5.0);
        CROUCH_PATTERN_SCALE = b.comment("Multiplier for the spray pattern while crouching (1.0 = same pattern as CS2)")
                .defineInRange("crouchPatternScale", 1.0, 0.0, 5.0);

        TRACERS = b.comment("Show bullet tracers (drawn by zalvabex on the client). Silenced guns never show tracers")
                .define("tracers", true);
        // An IntValue limited to 1..50, so 0 cannot be stored; the default 2 means every second
        // bullet.
        TRACER_EVERY = b.comment("Show a tracer for every N-th bullet of a spray (1 = every bullet)")
                .defineInRange("tracerEvery", 2, 1, 50);
        SPRAY_RANDOM = b.comment("Extra random spread (degrees) that grows over the first 15 bullets of a spray: the end of a long spray is a bit less predictable. 0 = pure pattern")
                .defineInRange("sprayRandom", 0.0, 0.0, 5.0);
        // With the default 7.6 degrees, the bend described here begins at 60% of that, 4.56
        // degrees.
        UP_LIMIT = b.comment("Max upward spray offset in degrees (soft cap: the pattern bends smoothly towards it from 60% of the value). 0 = no limit. A gun can override it with \"upLimit\" in patterns.json")
                .defineInRange("upLimit", 7.6, 0.0, 60.0);
        TRACER_RANGE = b.comment("How far (blocks) a tracer is drawn if the bullet hits nothing")
                .defineInRange("tracerRange", 120.0, 10.0, 512.0);

        // Default list of 23 words; a broad entry such as "pistol" covers any id that contains it.
        NO_SPRAY_NAMES = b.comment("Guns that are NOT listed in patterns.json and whose id (the part after ':') contains one of these words shoot exactly to the crosshair (pistols)")
                .defineListAllowEmpty("noSprayNames", List.of(
                        "glock", "usp", "p250", "p2000", "deagle", "desert_eagle", "fiveseven", "five_seven",
                        "tec9", "tec_9", "cz75", "1911", "p320", "p226", "makarov", "revolver", "pistol", "hk45",
                        "r8", "python", "mk23", "px4", "dual_berettas"), o -> o instanceof String);
        // "supress" is kept alongside "suppress" because it is not a substring of it, so ids
        // spelled with a single p are only caught by that entry.
        SILENCER_PATTERNS = b.comment("Attachment ids containing any of these substrings count as a silencer (plus exact ids from patterns.json 'silencers')")
                .defineListAllowEmpty("silencerPatterns", List.of("silenc", "suppress", "supress"), o -> o instanceof String);

        // Must stay the final step, after every define call, so that SPEC contains all of the
        // keys.
        SPEC = b.build();
    }

    /**
     * Private constructor: only static members, never instantiated.
     */
    private SprayConfig() {}
}
