/*
 * Lists the outline opacity levels, each carrying an alpha from 1 down to 0.
 */
package com.renlelia.config;

import java.util.Locale;

/** Outline opacity. */
public enum OutlineMode {
    FULL(1.0f), HALF(0.5f), NONE(0.0f);

    public final float alpha;

    OutlineMode(float a) { this.alpha = a; }

    public String langKey() { return "renlelia.outline." + name().toLowerCase(Locale.ROOT); }

    /**
     * Out-of-range indices clamp, so -1 gives FULL and 5 gives NONE.
     */
    public static OutlineMode byIndex(int i) { OutlineMode[] v = values(); return v[Math.max(0, Math.min(v.length - 1, i))]; }
}
