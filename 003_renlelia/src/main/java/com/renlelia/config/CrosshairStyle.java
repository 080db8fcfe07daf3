/*
 * Defines the selectable crosshair styles, each pairing a drawing shape with a dynamic-spread flag
 * and four spread tuning values. Constants are also looked up by position and mapped to
 * translation keys.
 */
package com.renlelia.config;

import java.util.Locale;

/**
 * All crosshair styles with their shape and dynamic spread parameters.
 */
public enum CrosshairStyle {
    /**
     * Static styles set dynamic to false and pass zero for every multiplier and rate.
     */
    STATIC_CROSS(Shape.CROSS, false, 0, 0, 0, 0),
    STATIC_CIRCLE(Shape.CIRCLE, false, 0, 0, 0, 0),
    STATIC_SQUARE(Shape.SQUARE, false, 0, 0, 0, 0),
    DOT(Shape.DOT, false, 0, 0, 0, 0),
    STATIC_QUARTERS(Shape.QUARTERS, false, 0, 0, 0, 0),

    // dynamic styles
    DYNAMIC_CROSS(Shape.CROSS, true, 1.0f, 1.0f, 16f, 7f),
    DYNAMIC_CIRCLE(Shape.CIRCLE, true, 0.9f, 0.9f, 16f, 7f),
    DYNAMIC_CROSS_CLASSIC(Shape.CROSS, true, 1.0f, 0.8f, 32f, 12f),
    /**
     * This style weights shots heavily (1.7) and movement lightly (0.3), and has the fastest
     * growth rate (40).
     */
    DYNAMIC_CROSS_SHOTS(Shape.CROSS, true, 0.3f, 1.7f, 40f, 9f),
    DYNAMIC_QUARTERS(Shape.QUARTERS, true, 1.0f, 1.0f, 16f, 7f);

    public enum Shape { CROSS, CIRCLE, SQUARE, DOT, QUARTERS }

    public final Shape shape;
    public final boolean dynamic;
    public final float moveMul;    // gap multiplier while moving
    public final float shootMul;   // gap multiplier on shot
    public final float speedUp;    // spread growth rate
    public final float speedDown;  // spread recovery rate

    CrosshairStyle(Shape shape, boolean dynamic, float moveMul, float shootMul, float speedUp, float speedDown) {
        this.shape = shape; this.dynamic = dynamic; this.moveMul = moveMul;
        this.shootMul = shootMul; this.speedUp = speedUp; this.speedDown = speedDown;
    }

    /**
     * Locale.ROOT keeps the lowercasing independent of the user's locale, so DYNAMIC_CROSS_SHOTS
     * always gives "renlelia.style.dynamic_cross_shots".
     */
    public String langKey() { return "renlelia.style." + name().toLowerCase(Locale.ROOT); }

    /**
     * Clamps the index into range instead of throwing, so -3 yields STATIC_CROSS and 99 yields
     * DYNAMIC_QUARTERS. Indices follow declaration order, so reordering the constants changes
     * which style an index selects.
     */
    public static CrosshairStyle byIndex(int i) { CrosshairStyle[] v = values(); return v[Math.max(0, Math.min(v.length - 1, i))]; }
}
