/*
 * Static functions with no shared state, so they can be called in any order. They cover a
 * half-open rectangle hit test, per-channel colour blending, outline, checkerboard and arrow
 * drawing made only from GuiGraphics rectangle fills, cubic easing, short number text, and HSV/RGB
 * conversion. Colours are packed ints: ARGB for blends and fills, 0xRRGGBB for the HSV pair.
 * Translation keys passed to t get the "renlelia." prefix.
 */
package com.renlelia.client.ui;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Small drawing, colour and text helpers shared by the editor widgets. */
public final class UiUtil {
    private UiUtil() {}

    /** Translatable text under "renlelia.". */
    public static MutableComponent t(String key) { return Component.m_237115_("renlelia." + key); }

    /**
     * Half-open test: the left and top edges count as inside, x + w and y + h do not, so a box 10
     * wide at x = 0 accepts 0 through 9.
     */
    public static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Per-channel ARGB blend, t in 0..1. */
    public static int lerpColor(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int out = 0;
        // Shifts 0, 8, 16 and 24 take blue, green, red and alpha in turn, each blended on its own;
        // e.g. 0x00 to 0xFF at t = 0.5 gives round(127.5) = 128.
        for (int sh = 0; sh < 32; sh += 8) {
            int ca = a >>> sh & 255, cb = b >>> sh & 255;
            out |= Math.round(ca + (cb - ca) * t) << sh;
        }
        return out;
    }

    /** 1-pixel outline. */
    public static void border(GuiGraphics g, int x, int y, int w, int h, int argb) {
        // The top and bottom rows span the full width, while the side columns run only from y + 1
        // to y + h - 1, so translucent corners are not filled twice.
        g.m_280509_(x, y, x + w, y + 1, argb);
        g.m_280509_(x, y + h - 1, x + w, y + h, argb);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, argb);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Grey checkerboard shown behind transparent colours. */
    public static void checker(GuiGraphics g, int x, int y, int w, int h) {
        final int c = 4;
        g.m_280509_(x, y, x + w, y + h, 0xFFBFBFBF);
        for (int yy = 0; yy < h; yy += c) {
            // Odd rows start one 4-pixel cell in, so dark cells alternate; Math.min clips the last
            // cell at the right and bottom edges.
            for (int xx = ((yy / c) & 1) * c; xx < w; xx += 2 * c) {
                g.m_280509_(x + xx, y + yy, x + Math.min(w, xx + c), y + Math.min(h, yy + c), 0xFF7F7F7F);
            }
        }
    }

    /** Small dropdown arrow centred on x, pointing up when open. */
    public static void chevron(GuiGraphics g, int x, int y, int argb, boolean open) {
        for (int i = 0; i < 3; i++) {
            // Closed, the rows from the top are 7, 5 and 3 pixels wide, so the arrow points down;
            // open reverses the rows so the tip is on top.
            int row = open ? 2 - i : i;
            g.m_280509_(x - 3 + i, y + row, x + 4 - i, y + row + 1, argb);
        }
    }

    /** Cubic ease-out, input clamped to 0..1. */
    public static float easeOut(float t) {
        t = Math.max(0f, Math.min(1f, t));
        float r = 1f - t;
        // e.g. t = 0.5 gives r = 0.5 and 1 - 0.125 = 0.875, so most of the motion happens early.
        return 1f - r * r * r;
    }

    /** Compact number text: at most 2 decimals, no trailing zeros ("2", "0.05", "-1.5"). */
    public static String fmt(float v) {
        String s = String.format(Locale.ROOT, "%.2f", v);
        // Stripping runs only when there is a point, so "2.00" loses its zeros, then its point,
        // giving "2". A tiny negative such as -0.001 becomes "-0", which the next line maps to
        // "0".
        if (s.indexOf('.') >= 0) s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s.equals("-0") ? "0" : s;
    }

    /** h, s, v in 0..1; returns 0xRRGGBB. */
    public static int hsvToRgb(float h, float s, float v) {
        // Keeping only the fraction of h maps any hue, even 1 or a negative, into six sectors.
        // E.g. h = 0.5 gives hh = 3 and sector 3, so r = p, g = q, b = v; with f = 0 and s = v = 1
        // that is 0x00FFFF.
        float hh = (h - (float) Math.floor(h)) * 6f;
        int i = (int) hh % 6;
        float f = hh - (int) hh;
        float p = v * (1f - s), q = v * (1f - s * f), t = v * (1f - s * (1f - f));
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return Math.round(r * 255f) << 16 | Math.round(g * 255f) << 8 | Math.round(b * 255f);
    }

    /** 0xRRGGBB to {h, s, v} in 0..1. */
    public static float[] rgbToHsv(int rgb) {
        float r = (rgb >> 16 & 255) / 255f, g = (rgb >> 8 & 255) / 255f, b = (rgb & 255) / 255f;
        // The hue branch depends on which channel is largest. Grey (d = 0) keeps hue 0, and black
        // gets saturation 0 so nothing is divided by zero. A negative hue from the red branch, as
        // for magenta, is wrapped by adding 1.
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), d = max - min;
        float h = 0f;
        if (d > 0f) {
            if (max == r) h = ((g - b) / d) / 6f;
            else if (max == g) h = ((b - r) / d + 2f) / 6f;
            else h = ((r - g) / d + 4f) / 6f;
            if (h < 0f) h += 1f;
        }
        return new float[]{h, max == 0f ? 0f : d / max, max};
    }
}
