// Stand-in for Minecraft 1.20.1's Mth, so this project runs here without the game.
package net.minecraft.util;

public class Mth {
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float m_14189_(float delta, float start, float end) { return start + delta * m_14177_(end - start); }

    /**
     * This uses exact Math.sin, whereas the game reads a 65536-entry table, so values can differ
     * slightly; cos and atan2 differ likewise.
     */
    public static float sin(float v) { return (float) Math.sin(v); }

    public static float cos(float v) { return (float) Math.cos(v); }

    public static double lerp(double d, double a, double b) { return a + d * (b - a); }
}
