package com.ixbevo.cs2minimap.api;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * A bombsite or hostage marker.
 *
 * <p>{@code zone} is the optional painted footprint ({@link SiteZone});
 * {@code kind} is {@link #KIND_BOMBSITE} or {@link #KIND_HOSTAGE}.
 */
public record SiteMarker(int id, String dimension, String letter, BlockPos pos,
                         @Nullable SiteZone zone, int range, int letterRgb, int zoneRgb,
                         int kind) {

    public static final int DEFAULT_RANGE = 200;
    public static final int DEFAULT_LETTER_RGB = 0xE9B63A;
    public static final int DEFAULT_ZONE_RGB = 0xE8703A;
    public static final int DEFAULT_HOSTAGE_RGB = 0x228B22;
    public static final int KIND_BOMBSITE = 0;
    public static final int KIND_HOSTAGE = 1;

    /** Creates a bombsite marker with default range and colours. */
    public static SiteMarker create(int id, String dimension, String letter, BlockPos pos) {
        return new SiteMarker(id, dimension, letter, pos, null,
                DEFAULT_RANGE, DEFAULT_LETTER_RGB, DEFAULT_ZONE_RGB, KIND_BOMBSITE);
    }

    /** Create a marker of an explicit kind; hostage markers get the hostage letter colour. */
    public static SiteMarker create(int id, String dimension, String letter, BlockPos pos, int kind) {
        int rgb = kind == KIND_HOSTAGE ? DEFAULT_HOSTAGE_RGB : DEFAULT_LETTER_RGB;
        return new SiteMarker(id, dimension, letter, pos, null,
                DEFAULT_RANGE, rgb, DEFAULT_ZONE_RGB, kind);
    }

    public boolean isHostage() {
        return kind == KIND_HOSTAGE;
    }

    public SiteMarker withPos(BlockPos p) {
        return new SiteMarker(id, dimension, letter, p, zone, range, letterRgb, zoneRgb, kind);
    }

    public SiteMarker withZone(@Nullable SiteZone z) {
        return new SiteMarker(id, dimension, letter, pos, z, range, letterRgb, zoneRgb, kind);
    }

    public SiteMarker withRange(int r) {
        return new SiteMarker(id, dimension, letter, pos, zone, r, letterRgb, zoneRgb, kind);
    }

    public SiteMarker withLetterRgb(int c) {
        return new SiteMarker(id, dimension, letter, pos, zone, range, c & 0xFFFFFF, zoneRgb, kind);
    }

    public SiteMarker withZoneRgb(int c) {
        return new SiteMarker(id, dimension, letter, pos, zone, range, letterRgb, c & 0xFFFFFF, kind);
    }

    public double distanceTo(double x, double z) {
        double sx = pos.m_123341_() + 0.5, sz = pos.m_123343_() + 0.5;
        return Math.hypot(x - sx, z - sz);
    }

    /** The painted footprint, or null if none. */
    public @Nullable SiteZone zone() {
        return zone;
    }
}
