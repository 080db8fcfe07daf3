/*
 * Static getters and setters read and write the MinimapConfig values for the minimap's switches,
 * corner, size, opacity, zoom and death-marker time. Numeric setters pass their input and fixed
 * bounds through Mth methods before storing it, and those bounds match the slider ranges built in
 * MinimapSettingsPanel. No setter persists anything; save() writes the config spec and is called
 * by MinimapSettingsScreen when it closes.
 */
package com.ixbevo.cs2minimap.client;

import net.minecraft.util.Mth;

/**
 * Thin accessor over {@link MinimapConfig} that clamps values on write.
 */
public final class MinimapSettings {

    private MinimapSettings() {
    }

    public static boolean isEnabled() {
        return MinimapConfig.ENABLED.get();
    }

    public static void setEnabled(boolean v) {
        MinimapConfig.ENABLED.set(v);
    }

    public static boolean isRotate() {
        return MinimapConfig.ROTATE.get();
    }

    public static void setRotate(boolean v) {
        MinimapConfig.ROTATE.set(v);
    }

    public static Corner getCorner() {
        return MinimapConfig.CORNER.get();
    }

    public static void setCorner(Corner v) {
        MinimapConfig.CORNER.set(v);
    }

    public static int getSizePercent() {
        return MinimapConfig.SIZE.get();
    }

    public static void setSizePercent(int v) {
        // The bounds 10 to 40 are the same as the size slider's range in MinimapSettingsPanel.
        MinimapConfig.SIZE.set(Mth.m_14045_(v, 10, 40));
    }

    public static int getOpacityPercent() {
        return MinimapConfig.OPACITY.get();
    }

    public static void setOpacityPercent(int v) {
        MinimapConfig.OPACITY.set(Mth.m_14045_(v, 10, 100));
    }

    public static double getZoom() {
        return MinimapConfig.ZOOM.get();
    }

    public static void setZoom(double v) {
        // Both direct writes and zoomBy pass through here, so every zoom change meets the same 0.5
        // to 4.0 bounds.
        MinimapConfig.ZOOM.set(Mth.m_14008_(v, 0.5, 4.0));
    }

    public static boolean isShowEnemies() {
        return MinimapConfig.SHOW_ENEMIES.get();
    }

    public static void setShowEnemies(boolean v) {
        MinimapConfig.SHOW_ENEMIES.set(v);
    }

    public static boolean isShowDeaths() {
        return MinimapConfig.SHOW_DEATHS.get();
    }

    public static void setShowDeaths(boolean v) {
        MinimapConfig.SHOW_DEATHS.set(v);
    }

    public static double getDeathSeconds() {
        return MinimapConfig.DEATH_SECONDS.get();
    }

    public static void setDeathSeconds(double v) {
        MinimapConfig.DEATH_SECONDS.set(Mth.m_14008_(v, 1.0, 15.0));
    }

    public static boolean isShowSites() {
        return MinimapConfig.SHOW_SITES.get();
    }

    public static void setShowSites(boolean v) {
        MinimapConfig.SHOW_SITES.set(v);
    }

    public static boolean isShowSiteLabel() {
        return MinimapConfig.SHOW_SITE_LABEL.get();
    }

    public static void setShowSiteLabel(boolean v) {
        MinimapConfig.SHOW_SITE_LABEL.set(v);
    }

    /**
     * The new value goes through setEnabled, so it is written to MinimapConfig.ENABLED just like a
     * direct write.
     */
    public static void toggleEnabled() {
        setEnabled(!isEnabled());
    }

    /**
     * The sum is handed to setZoom, so a step that goes past the range gets the same bounds as a
     * slider write.
     */
    public static void zoomBy(double delta) {
        setZoom(getZoom() + delta);
    }

    /** Persist to the spec file; any failure is ignored. */
    public static void save() {
        // No setter calls SPEC.save, so settings written through the setters reach the spec file
        // only when this runs.
        try {
            MinimapConfig.SPEC.save();
        } catch (Throwable ignored) {
        }
    }
}
