package com.daltafen.csmenu.client.render;

import com.daltafen.csmenu.client.CsLang;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoublePredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * Chance wheel drawn from procedural {@link BufferBuilder} rings, ticks and
 * quads, with the chance percentage and its tier label in the centre.
 * Angles are in degrees, 0 = straight up, clockwise.
 */
public final class CsWheel {

    private CsWheel() {}

    // === Tick placement ===
    /** Angular spacing between big ticks (degrees). */
    public static final float TICK_STEP = 15f;

    // === Radii ===
    private static final float R_DECOR = 80;      /** Outer decorative ring around the whole wheel. */
    private static final float R_TICK_IN = 83;    /** Tick region: from r=83 outward. */
    private static final float R_TICK_SMALL = 86; /** Small tick outer cap. */
    private static final float R_TICK_BIG = 90;   /** Big tick outer cap. */
    private static final float R_TRACK_IN = 54;   /** Base track band from r=54 outward to r=70. */
    private static final float R_TRACK_OUT = 70;
    private static final float R_ACCENT_IN = 73;  /** Accent ring r=73 to 75.5. */
    private static final float R_ACCENT_OUT = 75.5f;
    private static final float R_DASH_IN = 40;    /** Dash ticks around the core. */
    private static final float R_DASH_OUT = 46;
    private static final float R_CORE = 36;       /** Core disc radius. */

    // === Colours ===
    private static final int ZONE_EDGE = 0xFFF2C811;      /** Zone gradient colour at the ends of the span. */
    private static final int ZONE_CENTER = 0xFFE8452B;    /** Zone gradient colour at the middle of the span. */
    private static final int[] TIER_COLORS =
            {0xFFE8452B, 0xFFF08A24, 0xFFB6E21F, 0xFF7AD93A, 0xFF3DDC84};

    public static void draw(GuiGraphics gfx, Font font, float cx, float cy,
                            float chance, float needleDeg) {
        float zone = Math.max(0, Math.min(360, chance * 360f));
        boolean hasZone = zone > 0.5f;
        /** 1. Outer decorative ring. */
        arc(gfx, cx, cy, R_DECOR - 0.8f, R_DECOR + 0.8f, 0, 360, 0xFF2A2C31, 0xFF2A2C31);
        /** 2. Fine ticks every 5 degrees, skipping the big tick positions. */
        ticks(gfx, cx, cy, R_TICK_IN, R_TICK_SMALL, 1.2f, 0xFF33353B, 0f, 5f, 72,
                a -> (a % TICK_STEP) > 0.01f);
        /** 3. Big ticks at 24 evenly-spaced positions. */
        ticks(gfx, cx, cy, R_TICK_IN, R_TICK_BIG, 1.8f, 0xFF4E5159, 0f, TICK_STEP, 24,
                a -> true);
        /** 4. Base reel track. */
        arc(gfx, cx, cy, R_TRACK_IN - 1, R_TRACK_OUT + 1, 0, 360, 0xFF2B2D32, 0xFF2B2D32);
        arc(gfx, cx, cy, R_TRACK_IN, R_TRACK_OUT, 0, 360, 0xFF1D1F23, 0xFF1D1F23);
        /**
         * 5. Gradient zone arcs when we have a winning zone, filled from 0 to
         * the zone span.
         */
        if (hasZone) {
            arc(gfx, cx, cy, R_TRACK_IN, R_TRACK_OUT, 0, zone, ZONE_EDGE, ZONE_CENTER);
            arc(gfx, cx, cy, R_ACCENT_IN, R_ACCENT_OUT, 0, zone, ZONE_EDGE, ZONE_CENTER);
        }
        /** 6. Dash ticks around the core, highlighted inside the zone. */
        ticks(gfx, cx, cy, R_DASH_IN, R_DASH_OUT, 5.0f, 0xFF2E3036, 0f, 10f, 36,
                a -> !hasZone || a >= zone);
        if (hasZone) {
            ticks(gfx, cx, cy, R_DASH_IN, R_DASH_OUT, 5.0f, 0xFF9A6420, 0f, 10f, 36,
                    a -> a < zone);
        }
        /** 7. Dark core disc covering the ticks at the wheel centre. */
        arc(gfx, cx, cy, 0, R_CORE, 0, 360, 0xFF16171A, 0xFF16171A);
        /** 8. Chevron decoration - two stacked chevrons pointing up. */
        float[] chev1L = { cx, cy - 24, cx - 24, cy,     cx - 24, cy + 12, cx, cy - 12 };
        float[] chev1R = { cx, cy - 24, cx + 24, cy,     cx + 24, cy + 12, cx, cy - 12 };
        float[] chev2L = { cx, cy - 10, cx - 24, cy + 14, cx - 24, cy + 26, cx, cy + 2 };
        float[] chev2R = { cx, cy - 10, cx + 24, cy + 14, cx + 24, cy + 26, cx, cy + 2 };
        polys(gfx, 0xFF202226, chev1L, chev1R, chev2L, chev2R);
        /** 9. Needle line across the track. */
        ticks(gfx, cx, cy, R_TRACK_IN, R_TRACK_OUT, 2.2f, 0xE6FFFFFF, needleDeg, 0f, 1,
                a -> true);
        /**
         * Solid needle - filled triangle with its tip at r=72 plus a narrow
         * stem from r=85 to r=97.
         */
        float[] tip = pt(cx, cy, 72, needleDeg, 0);
        float[] bl = pt(cx, cy, 86, needleDeg, -6.5f);
        float[] br = pt(cx, cy, 86, needleDeg, 6.5f);
        float[] s0 = pt(cx, cy, 85, needleDeg, -1.6f);
        float[] s1 = pt(cx, cy, 85, needleDeg, 1.6f);
        float[] s2 = pt(cx, cy, 97, needleDeg, 1.6f);
        float[] s3 = pt(cx, cy, 97, needleDeg, -1.6f);
        polys(gfx, 0xFFFFC21A, new float[]{
                tip[0], tip[1], bl[0], bl[1], br[0], br[1], br[0], br[1]
        }, new float[]{
                s0[0], s0[1], s1[0], s1[1], s2[0], s2[1], s3[0], s3[1]
        });
        /** 10. Centre text - tier-coloured percentage and tier label. */
        int tier = tierOf(chance);
        int color = chance > 0 ? TIER_COLORS[tier] : 0xFF8A8A8A;
        String pct = chance > 0 ? String.format(Locale.ROOT, "%.2f%%", chance * 100f) : "-";
        /** Percentage scaled 1.8x and shifted up by 13px. */
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx, cy - 13, 0);
        gfx.m_280168_().m_85841_(1.8f, 1.8f, 1f);
        gfx.m_280653_(font, Component.m_237113_(pct).m_130940_(ChatFormatting.BOLD), 0, 0, color);
        gfx.m_280168_().m_85849_();
        if (chance > 0) {
            gfx.m_280653_(font, Component.m_237113_(CsLang.t("wheel.tier" + tier)),
                    (int) cx, (int) cy + 8, color);
        }
    }

    private static int tierOf(float chance) {
        if (chance < 0.10f) return 0;
        if (chance < 0.25f) return 1;
        if (chance <= 0.55f) return 2;
        if (chance < 0.75f) return 3;
        return 4;
    }

    private static float[] pt(float cx, float cy, float r, float deg, float perp) {
        double a = Math.toRadians(deg);
        float s = (float) Math.sin(a), c = (float) Math.cos(a);
        return new float[]{cx + s * r + c * perp, cy - c * r + s * perp};
    }

    private static BufferBuilder begin(GuiGraphics gfx, VertexFormat.Mode mode) {
        gfx.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(mode, DefaultVertexFormat.f_85815_);
        return b;
    }

    private static void end(BufferBuilder b) {
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void v(BufferBuilder b, Matrix4f m, float x, float y, int argb) {
        b.m_252986_(m, x, y, 0).m_6122_((argb >>> 16) & 255, (argb >>> 8) & 255, argb & 255, (argb >>> 24) & 255).m_5752_();
    }

    private static int lerp(int a, int b, float t) {
        int al = (int) (((a >>> 24) & 255) + (((b >>> 24) & 255) - ((a >>> 24) & 255)) * t);
        int r = (int) (((a >>> 16) & 255) + (((b >>> 16) & 255) - ((a >>> 16) & 255)) * t);
        int g = (int) (((a >>> 8) & 255) + (((b >>> 8) & 255) - ((a >>> 8) & 255)) * t);
        int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
        return (al << 24) | (r << 16) | (g << 8) | bl;
    }

    /**
     * Draw a filled arc from angle a0 to a1 (0 degrees = straight up,
     * clockwise). The colour runs from colCenter at the middle of the span
     * to colEdge at both ends.
     */
    private static void arc(GuiGraphics gfx, float cx, float cy, float rIn, float rOut,
                            float a0, float a1, int colEdge, int colCenter) {
        if (a1 - a0 <= 0.01f) return;
        int segs = Math.max(2, (int) Math.ceil((a1 - a0) / 3.0f));
        float midA = (a0 + a1) / 2.0f;
        float halfSpan = (a1 - a0) / 2.0f;
        Matrix4f m = gfx.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = begin(gfx, VertexFormat.Mode.TRIANGLE_STRIP);
        for (int i = 0; i <= segs; i++) {
            float a = a0 + (a1 - a0) * i / segs;
            double r = Math.toRadians(a);
            float s = (float) Math.sin(r), c = (float) Math.cos(r);
            int col = lerp(colCenter, colEdge, Math.min(1.0f, Math.abs(a - midA) / halfSpan));
            v(b, m, cx + s * rOut, cy - c * rOut, col);
            v(b, m, cx + s * rIn, cy - c * rIn, col);
        }
        end(b);
    }

    /**
     * Draw a band of radial ticks. Each tick is a quad of the given width
     * running from rIn to rOut.
     *
     * @param step      angular spacing between ticks in degrees
     * @param count     number of ticks
     * @param start     angle of the first tick in degrees (0 = up, clockwise)
     * @param predicate filter - return true to keep tick at angle {@code a}
     */
    private static void ticks(GuiGraphics gfx, float cx, float cy, float rIn, float rOut,
                              float width, int argb,
                              float start, float step, int count,
                              DoublePredicate predicate) {
        List<Float> angles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float a = start + step * i;
            if (predicate.test(a)) angles.add(a);
        }
        if (angles.isEmpty()) return;
        Matrix4f m = gfx.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = begin(gfx, VertexFormat.Mode.QUADS);
        float hw = width / 2f;
        for (float a : angles) {
            double r = Math.toRadians(a);
            float s = (float) Math.sin(r), c = (float) Math.cos(r);
            float px = c * hw, py = s * hw;
            float ix = cx + s * rIn, iy = cy - c * rIn;
            float ox = cx + s * rOut, oy = cy - c * rOut;
            v(b, m, ix - px, iy - py, argb);
            v(b, m, ix + px, iy + py, argb);
            v(b, m, ox + px, oy + py, argb);
            v(b, m, ox - px, oy - py, argb);
        }
        end(b);
    }

    private static void polys(GuiGraphics gfx, int argb, float[]... quads) {
        Matrix4f m = gfx.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = begin(gfx, VertexFormat.Mode.QUADS);
        for (float[] q : quads) {
            for (int i = 0; i < 4; i++) v(b, m, q[i * 2], q[i * 2 + 1], argb);
        }
        end(b);
    }
}
