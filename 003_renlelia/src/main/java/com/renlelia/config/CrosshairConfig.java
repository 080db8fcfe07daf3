/*
 * Holds every crosshair setting as public mutable fields with defaults, and moves them between
 * three forms: an NBT compound tag, a share-code string, and another instance. Both readers,
 * fromTag and fromShareCode, start from a fresh default instance, overwrite the fields they find,
 * and finish with sanitize, so out-of-range or non-finite floats and null enums never leave them.
 * Tag keys and share-code field order must match between each writer and its reader. Adding a
 * setting means updating copyFrom, toTag, fromTag and both share-code methods.
 */
package com.renlelia.config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.nbt.CompoundTag;

/** All crosshair parameters in one place. */
public class CrosshairConfig {

    // ---- value ranges (used to clamp remote/hostile values) ----
    public static final float[] R_OUTLINE = {0.5f, 3f}, R_THICKNESS = {0.5f, 10f}, R_LENGTH = {0f, 30f},
            R_GAP = {-10f, 20f}, R_DOT = {0.5f, 8f}, R_ADS_DOT = {0f, 5f}, R_SPREAD = {0f, 2f}, R_GAIN = {0f, 2f};

    // ---- general ----
    public boolean enabled = true;
    public CrosshairStyle style = CrosshairStyle.STATIC_CROSS;
    public int color = 0xFF85FF00;          // default green (ARGB)
    public OutlineMode outline = OutlineMode.FULL;
    public float outlineThickness = 1.0f;   // px around the bars

    // ---- crosshair ----
    public float thickness = 2.0f;          // bar thickness (px)
    public float length = 5.0f;             // bar length each side (px)
    /**
     * Clamped to -10..20, the only range here that allows negative values.
     */
    public float gap = 3.0f;                // distance from center (px)
    public boolean centerDot = false;
    public float dotSize = 2.0f;
    public boolean tStyle = false;          // T-shaped crosshair

    // ---- advanced ----
    public float adsDotSize = 1.0f;
    public boolean followRecoil = false;    // crosshair follows recoil
    public float recoilGain = 1.0f;         // 0..2 sensitivity
    public float moveSpread = 1.0f;         // dynamic: extra gap while moving
    public float shootSpread = 1.0f;        // dynamic: extra gap on shot

    /**
     * All fields are primitives or enum constants, so the copy shares no mutable state with the
     * original.
     */
    public CrosshairConfig copy() { CrosshairConfig c = new CrosshairConfig(); c.copyFrom(this); return c; }

    /**
     * Assigns all sixteen settings one by one; a new field left out here would be silently dropped
     * by copy and reset.
     */
    public void copyFrom(CrosshairConfig o) {
        this.enabled = o.enabled; this.style = o.style; this.color = o.color; this.outline = o.outline;
        this.outlineThickness = o.outlineThickness; this.thickness = o.thickness; this.length = o.length;
        this.gap = o.gap; this.centerDot = o.centerDot; this.dotSize = o.dotSize; this.tStyle = o.tStyle;
        this.adsDotSize = o.adsDotSize; this.followRecoil = o.followRecoil; this.recoilGain = o.recoilGain;
        this.moveSpread = o.moveSpread; this.shootSpread = o.shootSpread;
    }

    /**
     * Restores defaults in place, keeping this object's identity so every holder of the reference
     * sees the change.
     */
    public void reset() { copyFrom(new CrosshairConfig()); }

    // ---- clamping / validation (also guards remote NBT & share codes) ----

    public static float clamp(float v, float[] r) {
        // NaN and both infinities map to the lower bound rather than propagating; for example,
        // +Infinity for gap yields -10, not 20.
        if (Float.isNaN(v) || Float.isInfinite(v)) return r[0];
        // Ordinary values are pinned into [r[0], r[1]]: thickness 12 becomes 10, length -3 becomes
        // 0.
        return Math.max(r[0], Math.min(r[1], v));
    }

    /**
     * Clamps nine float fields in place and replaces null enums with defaults; color and the
     * booleans are left untouched. Returns this so readers can end with return c.sanitize().
     */
    public CrosshairConfig sanitize() {
        outlineThickness = clamp(outlineThickness, R_OUTLINE);
        thickness = clamp(thickness, R_THICKNESS);
        length = clamp(length, R_LENGTH);
        gap = clamp(gap, R_GAP);
        dotSize = clamp(dotSize, R_DOT);
        adsDotSize = clamp(adsDotSize, R_ADS_DOT);
        recoilGain = clamp(recoilGain, R_GAIN);
        moveSpread = clamp(moveSpread, R_SPREAD);
        shootSpread = clamp(shootSpread, R_SPREAD);
        // toTag and toShareCode call ordinal() on both enums and would throw on null.
        if (style == null) style = CrosshairStyle.STATIC_CROSS;
        if (outline == null) outline = OutlineMode.FULL;
        return this;
    }

    /**
     * Enums are stored as ordinals, so reordering CrosshairStyle or OutlineMode constants changes
     * what stored tags mean.
     */
    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.m_128379_("enabled", enabled); t.m_128405_("style", style.ordinal()); t.m_128405_("color", color);
        t.m_128405_("outline", outline.ordinal()); t.m_128350_("outlineThickness", outlineThickness);
        t.m_128350_("thickness", thickness); t.m_128350_("length", length); t.m_128350_("gap", gap);
        t.m_128379_("centerDot", centerDot); t.m_128350_("dotSize", dotSize); t.m_128379_("tStyle", tStyle);
        t.m_128350_("adsDotSize", adsDotSize); t.m_128379_("followRecoil", followRecoil);
        t.m_128350_("recoilGain", recoilGain); t.m_128350_("moveSpread", moveSpread);
        t.m_128350_("shootSpread", shootSpread);
        return t;
    }

    public static CrosshairConfig fromTag(CompoundTag t) {
        CrosshairConfig c = new CrosshairConfig();
        // A null tag gives plain defaults.
        if (t == null) return c;
        // Each key is read only if present, so a partial tag keeps defaults for the fields it
        // lacks.
        if (t.m_128441_("enabled")) c.enabled = t.m_128471_("enabled");
        if (t.m_128441_("style")) c.style = CrosshairStyle.byIndex(t.m_128451_("style"));
        if (t.m_128441_("color")) c.color = t.m_128451_("color");
        if (t.m_128441_("outline")) c.outline = OutlineMode.byIndex(t.m_128451_("outline"));
        if (t.m_128441_("outlineThickness")) c.outlineThickness = t.m_128457_("outlineThickness");
        if (t.m_128441_("thickness")) c.thickness = t.m_128457_("thickness");
        if (t.m_128441_("length")) c.length = t.m_128457_("length");
        if (t.m_128441_("gap")) c.gap = t.m_128457_("gap");
        if (t.m_128441_("centerDot")) c.centerDot = t.m_128471_("centerDot");
        if (t.m_128441_("dotSize")) c.dotSize = t.m_128457_("dotSize");
        if (t.m_128441_("tStyle")) c.tStyle = t.m_128471_("tStyle");
        if (t.m_128441_("adsDotSize")) c.adsDotSize = t.m_128457_("adsDotSize");
        if (t.m_128441_("followRecoil")) c.followRecoil = t.m_128471_("followRecoil");
        if (t.m_128441_("recoilGain")) c.recoilGain = t.m_128457_("recoilGain");
        if (t.m_128441_("moveSpread")) c.moveSpread = t.m_128457_("moveSpread");
        if (t.m_128441_("shootSpread")) c.shootSpread = t.m_128457_("shootSpread");
        return c.sanitize();
    }

    // ---- Share codes: prefix + URL-safe Base64 of comma-separated values ----
    private static final String CODE_PREFIX = "CSX1-";

    public String toShareCode() {
        // Sixteen fields in a fixed order, with enabled last so fromShareCode can treat it as
        // optional. Float.toString output never contains commas, so splitting on commas is
        // unambiguous.
        String raw = String.join(",",
                String.valueOf(style.ordinal()),
                Integer.toUnsignedString(color),
                String.valueOf(outline.ordinal()),
                String.valueOf(outlineThickness),
                String.valueOf(thickness),
                String.valueOf(length),
                String.valueOf(gap),
                centerDot ? "1" : "0",
                String.valueOf(dotSize),
                tStyle ? "1" : "0",
                String.valueOf(adsDotSize),
                followRecoil ? "1" : "0",
                String.valueOf(recoilGain),
                String.valueOf(moveSpread),
                String.valueOf(shootSpread),
                enabled ? "1" : "0");
        // The URL-safe alphabet without padding keeps '+', '/' and '=' out of the code.
        return CODE_PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(raw.getBytes(StandardCharsets.UTF_8));
    }

    public static CrosshairConfig fromShareCode(String code) {
        try {
            if (code == null) return null;
            // Trims whitespace picked up when pasting before the prefix check.
            code = code.trim();
            if (!code.startsWith(CODE_PREFIX)) return null;
            String raw = new String(Base64.getUrlDecoder().decode(code.substring(CODE_PREFIX.length())),
                    StandardCharsets.UTF_8);
            String[] p = raw.split(",");
            // Fifteen fields are required; a sixteenth, enabled, is optional and keeps its default
            // of true when absent.
            if (p.length < 15) return null;
            CrosshairConfig c = new CrosshairConfig();
            c.style = CrosshairStyle.byIndex(Integer.parseInt(p[0]));
            // Color is written unsigned, so the default 0xFF85FF00 appears as 4286971648, which
            // Integer.parseInt would reject; parsing as long and casting back restores the
            // original 32 bits.
            c.color = (int) Long.parseLong(p[1]);
            c.outline = OutlineMode.byIndex(Integer.parseInt(p[2]));
            c.outlineThickness = Float.parseFloat(p[3]);
            c.thickness = Float.parseFloat(p[4]);
            c.length = Float.parseFloat(p[5]);
            c.gap = Float.parseFloat(p[6]);
            // Any value other than "1" reads as false.
            c.centerDot = p[7].equals("1");
            c.dotSize = Float.parseFloat(p[8]);
            c.tStyle = p[9].equals("1");
            c.adsDotSize = Float.parseFloat(p[10]);
            c.followRecoil = p[11].equals("1");
            c.recoilGain = Float.parseFloat(p[12]);
            c.moveSpread = Float.parseFloat(p[13]);
            c.shootSpread = Float.parseFloat(p[14]);
            if (p.length > 15) c.enabled = p[15].equals("1");
            return c.sanitize();
        } catch (Exception e) {
            // Malformed Base64, non-numeric fields or any other failure yield null, just like a
            // missing prefix, so callers only need a null check.
            return null;
        }
    }
}
