/*
 * Declares the client-side Forge config spec: one builder, created in the static block, defines
 * every setting in turn, and each result is kept as a public static handle that the rest of the
 * mod reads. The keys are grouped into four sections, tracers, aim, viewmodel and camera_shake, by
 * matching push/pop pairs, and the spec is built only after the last section is closed. Every
 * field is final and assigned exactly once in that block, so all handles exist as soon as the
 * class is initialised.
 */
package com.zalvabex;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-only settings: tracer look, aim restriction, crosshair hiding, view model follow and camera shake.
 * Speed/maxFlightTicks only change the animation of the tracer - the bullet path itself is untouched.
 */
public final class SprayClientConfig {

    /**
     * Assigned last, by build(), so it holds every key defined above it; the handles below are the
     * values it manages.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue SHOW_TRACERS;
    public static final ForgeConfigSpec.BooleanValue DEBUG;
    public static final ForgeConfigSpec.DoubleValue SPEED;
    public static final ForgeConfigSpec.DoubleValue MAX_FLIGHT_TICKS;
    public static final ForgeConfigSpec.DoubleValue MIN_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue MAX_LENGTH;
    public static final ForgeConfigSpec.DoubleValue WIDTH;
    public static final ForgeConfigSpec.DoubleValue ALPHA;
    public static final ForgeConfigSpec.DoubleValue RED;
    public static final ForgeConfigSpec.DoubleValue GREEN;
    public static final ForgeConfigSpec.DoubleValue BLUE;

    // aim (scope) restriction
    public static final ForgeConfigSpec.BooleanValue BLOCK_AIM;
    /**
     * Wildcard list type as Forge's list definitions return it; elements are gun type names,
     * checked only for being Strings.
     */
    public static final ForgeConfigSpec.ConfigValue<java.util.List<? extends String>> AIM_ALLOWED_TYPES;

    // crosshair hiding
    public static final ForgeConfigSpec.BooleanValue HIDE_CROSSHAIR_SCOPED;
    public static final ForgeConfigSpec.ConfigValue<java.util.List<? extends String>> HIDE_CROSSHAIR_TYPES;

    // view model follows the spray
    public static final ForgeConfigSpec.BooleanValue FOLLOW;
    public static final ForgeConfigSpec.DoubleValue FOLLOW_GAIN;
    public static final ForgeConfigSpec.DoubleValue FOLLOW_RATE;
    public static final ForgeConfigSpec.DoubleValue RECOVER_DELAY;
    public static final ForgeConfigSpec.DoubleValue RECOVER_RATE;

    // procedural camera kick on a shot (visual only)
    public static final ForgeConfigSpec.BooleanValue SHAKE;
    public static final ForgeConfigSpec.DoubleValue SHAKE_INTENSITY;
    public static final ForgeConfigSpec.DoubleValue SHAKE_PITCH;
    public static final ForgeConfigSpec.DoubleValue SHAKE_YAW;
    public static final ForgeConfigSpec.DoubleValue SHAKE_ROLL;
    public static final ForgeConfigSpec.DoubleValue SHAKE_DECAY;
    public static final ForgeConfigSpec.DoubleValue SHAKE_MAX;

    static {
        // Every push must be matched by a pop before the next push, otherwise later keys would
        // nest inside the previous section (for example tracers.aim.allowedTypes instead of
        // aim.allowedTypes).
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("tracers");
        SHOW_TRACERS = b.comment("Draw tracers (the server decides which shots have one)")
                .define("showTracers", true);
        DEBUG = b.comment("Log every received shot packet to the client log (latest.log)")
                .define("debugLog", false);
        // 14 blocks per tick at 20 ticks per second is 280 blocks per second; the range 1..60
        // keeps the speed positive.
        SPEED = b.comment("Visual tracer speed in blocks per tick (20 ticks = 1 s). The real bullet is much faster (~18), which would be only a 1-2 frame flash")
                .defineInRange("speed", 14.0, 1.0, 60.0);
        MAX_FLIGHT_TICKS = b.comment("A tracer never takes longer than this many ticks to reach its end point (distant targets get a faster tracer)")
                .defineInRange("maxFlightTicks", 3.0, 0.5, 40.0);
        MIN_DISTANCE = b.comment("A tracer becomes visible only after it is this many blocks away from the muzzle")
                .defineInRange("minDistance", 1.5, 0.0, 50.0);
        MAX_LENGTH = b.comment("Maximum streak length in blocks")
                .defineInRange("maxLength", 4.0, 0.2, 40.0);
        WIDTH = b.comment("Streak width in blocks (thin = less distracting)")
                .defineInRange("width", 0.05, 0.002, 0.5);
        // Colour channels are fractions from 0 to 1 rather than 0..255; the defaults 1.0, 0.85 and
        // 0.45 give a warm yellow-white streak.
        ALPHA = b.comment("Opacity 0..1").defineInRange("alpha", 0.85, 0.0, 1.0);
        // red, green and blue have no comment, so the config file shows only their range and
        // default.
        RED = b.defineInRange("red", 1.0, 0.0, 1.0);
        GREEN = b.defineInRange("green", 0.85, 0.0, 1.0);
        BLUE = b.defineInRange("blue", 0.45, 0.0, 1.0);
        b.pop();

        // Both crosshair keys are defined before this section's pop, so they sit in the aim
        // section as aim.hideCrosshairWhenScoped and aim.hideCrosshairTypes.
        b.push("aim");
        BLOCK_AIM = b.comment("CS2 style: only the gun types listed in allowedTypes can aim down sights (right mouse button). Other guns cannot aim at all")
                .define("blockAimForOtherGuns", true);
        // Default is a single "sniper" entry; an empty list is accepted, and any element that is
        // not a String fails the validator.
        AIM_ALLOWED_TYPES = b.comment("Gun types (the 'type' field of the gun index: rifle, smg, pistol, mg, sniper, shotgun, rpg...) that may aim")
                .defineListAllowEmpty("allowedTypes", java.util.List.of("sniper"), o -> o instanceof String);
        HIDE_CROSSHAIR_SCOPED = b.comment("Hide the crosshair (vanilla and Custom Crosshair mod) while scoped in with a gun of hideCrosshairTypes")
                .define("hideCrosshairWhenScoped", true);
        // Separate from allowedTypes, so the types that can aim and the types whose scope hides
        // the crosshair are set independently; both default to "sniper".
        HIDE_CROSSHAIR_TYPES = b.comment("Gun types whose scope hides the crosshair")
                .defineListAllowEmpty("hideCrosshairTypes", java.util.List.of("sniper"), o -> o instanceof String);
        b.pop();

        b.push("viewmodel");
        FOLLOW = b.comment("The gun in your hands follows the spray: it rises and swings together with where the bullets go (aim itself does not move)")
                .define("followSpray", true);
        // Range 0..3: 0 leaves the gun still, and values above 1 make it move further than the
        // bullets.
        FOLLOW_GAIN = b.comment("How strongly the gun follows: 1.0 = the barrel points exactly where the bullets go, 0.5 = half of it")
                .defineInRange("gain", 1.0, 0.0, 3.0);
        FOLLOW_RATE = b.comment("How fast the gun catches up with each new bullet (per second). Higher = stiffer/snappier")
                .defineInRange("followRate", 28.0, 1.0, 100.0);
        // Paired with recoverRate: the return starts only after this pause without a shot, 0.15 s
        // by default, which is three ticks at 20 ticks per second.
        RECOVER_DELAY = b.comment("Seconds without a shot after which the gun starts returning to the neutral position")
                .defineInRange("recoverDelay", 0.15, 0.0, 2.0);
        RECOVER_RATE = b.comment("How fast the gun returns to the neutral position (per second)")
                .defineInRange("recoverRate", 9.0, 1.0, 100.0);
        b.pop();

        b.push("camera_shake");
        SHAKE = b.comment("Visual camera kick on every shot. It only moves the picture: aim and bullet flight are NOT affected")
                .define("shake", true);
        // With the defaults, intensity 1.5 raises the per-shot pitch kick from 0.8 to 1.2 degrees.
        SHAKE_INTENSITY = b.comment("ONE knob for the whole shake: multiplies pitch, yaw and roll. 1.0 = default, 1.5 = heavier, 0.5 = lighter")
                .defineInRange("intensity", 1.0, 0.0, 5.0);
        SHAKE_PITCH = b.comment("Upward kick per shot in degrees (multiplied by the gun's 'kick' in patterns.json)")
                .defineInRange("pitch", 0.8, 0.0, 10.0);
        SHAKE_YAW = b.comment("Random sideways kick per shot, degrees")
                .defineInRange("yaw", 0.3, 0.0, 10.0);
        SHAKE_ROLL = b.comment("Random tilt per shot, degrees")
                .defineInRange("roll", 0.45, 0.0, 10.0);
        SHAKE_DECAY = b.comment("How fast the kick dies out (per second). Higher = shorter, snappier")
                .defineInRange("decay", 12.0, 1.0, 100.0);
        // A max of 0 is within range, so the accumulated kick can be capped at nothing.
        SHAKE_MAX = b.comment("Upper limit of the accumulated kick, degrees")
                .defineInRange("max", 2.5, 0.0, 20.0);
        b.pop();

        // Must stay the final step: values defined after build() would not belong to SPEC.
        SPEC = b.build();
    }

    /**
     * Private constructor: the class only holds static handles and is never instantiated.
     */
    private SprayClientConfig() {}
}
