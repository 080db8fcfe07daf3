package com.daltafen.csmenu.client.render;

import com.daltafen.csmenu.data.CsDollars;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * Segmented prize wheel with a raised centre hub, drawn from procedural
 * {@link BufferBuilder} arcs with pose-stack label rotation.
 *
 * Knobs:
 *  - Slice count = cents.length.
 *  - Hub radius = 0.22 of R; the ring radii are derived from R, so pass R to scale.
 *  - Slice colours: alternating dark fills + per-tier accent rim.
 *  - Landed slice: pulsed fill using the tier colour (hiIdx >= 0).
 *  - Pointer: triangle at the top rim pointing toward the hub.
 */
public final class CsPrizeWheel {

    private CsPrizeWheel() {}

    private static final int HUB_R = 30;

    /** Tier colour (RGB) for a slice value; win and loss wheels use separate palettes. */
    public static int sliceColor(int cents, boolean win) {
        if (win) {
            if (cents < 50) return 0x2E7D5B;
            if (cents < 100) return 0x2FA36B;
            if (cents < 150) return 0x6CCB4B;
            if (cents < 250) return 0xE2B422;
            return 0xF07A1E;
        }
        if (cents <= 0) return 0x3A3D45;
        if (cents < 20) return 0x8A3A3E;
        if (cents < 50) return 0xB8473F;
        if (cents < 100) return 0xD9692F;
        return 0xE2B422;
    }

    private static int mul(int rgb, float k) {
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * k));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * k));
        int b = Math.min(255, (int) ((rgb & 0xFF) * k));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int withAlpha(int rgb, float a) {
        return ((int) (Math.max(0f, Math.min(1f, a)) * 255f) << 24) | (rgb & 0xFFFFFF);
    }

    public static void draw(GuiGraphics gfx, Font font, float cx, float cy, float R,
                            int[] cents, boolean win, float rot, int hiIdx, float hiPulse, float unused) {
        int n = cents.length;
        float S = 360f / n;
        /** Hub radius. */
        float hub = R * 0.22f;
        /** Backing disc and outer rim. */
        arc(gfx, cx, cy, 0, R + 7, 0, 360, 0xFF0E0F12, 0xFF0E0F12);
        arc(gfx, cx, cy, R + 5, R + 7, 0, 360, 0xFF2E3036, 0xFF2E3036);
        /** Slice ring: dark alternation + thin coloured rim chip. */
        for (int i = 0; i < n; i++) {
            float a0 = rot + i * S, a1 = a0 + S;
            int C = (i % 2 == 0) ? 0xFF1F2126 : 0xFF181A1E;
            arc(gfx, cx, cy, hub, R, a0, a1, C, C);
            int tier = 0xFF000000 | sliceColor(cents[i], win);
            arc(gfx, cx, cy, R - 4, R, a0 + 0.8f, a1 - 0.8f, tier, tier);
        }
        /** Slice dividers. */
        Matrix4f m = gfx.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = begin(gfx, VertexFormat.Mode.QUADS);
        for (int i = 0; i < n; i++) {
            double ang = Math.toRadians(rot + i * S);
            float s = (float) Math.sin(ang), c = (float) Math.cos(ang);
            float px = c * 0.5f, py = s * 0.5f;
            float ix = cx + s * hub, iy = cy - c * hub;
            float ox = cx + s * R, oy = cy - c * R;
            v(b, m, ix - px, iy - py, 0xFF0E0F12);
            v(b, m, ix + px, iy + py, 0xFF0E0F12);
            v(b, m, ox + px, oy + py, 0xFF0E0F12);
            v(b, m, ox - px, oy - py, 0xFF0E0F12);
        }
        end(b);
        /** Landed slice: pulsed tint across the ring lane. */
        if (hiIdx >= 0) {
            int col = sliceColor(cents[hiIdx], win);
            float k = 0.5f + 0.5f * hiPulse;
            int fill = withAlpha(col, 0.28f + 0.14f * k);
            arc(gfx, cx, cy, hub, R, rot + hiIdx * S, rot + (hiIdx + 1) * S, fill, fill);
        }
        /** Slice labels, rotated to each slice's centre angle. */
        float labelR = R * 0.64f;
        for (int i = 0; i < n; i++) {
            String t = (cents[i] <= 0) ? "0" : CsDollars.format(cents[i]);
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(cx, cy, 0.0F);
            gfx.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rot + (i + 0.5f) * S));
            gfx.m_280168_().m_252880_(0.0F, -labelR, 0.0F);
            gfx.m_280168_().m_85841_(0.95F, 0.95F, 1.0F);
            boolean hit = (i == hiIdx);
            int col = (cents[i] <= 0) ? 0xFF7E828C : hit ? 0xFFFFFFFF : 0xFFD8DBE2;
            gfx.m_280653_(font, Component.m_237113_(t).m_130940_(ChatFormatting.BOLD), 0, -4, col);
            gfx.m_280168_().m_85849_();
        }
        /**
         * Centre hub - concentric stack covering the inner ends of the
         * slices and dividers.
         */
        arc(gfx, cx, cy, 0, hub + 1.0F, 0, 360, 0xFF2E3036, 0xFF2E3036);
        arc(gfx, cx, cy, 0, hub, 0, 360, 0xFF0E0F12, 0xFF0E0F12);
        /**
         * Pointer - solid triangle at the top rim pointing down toward the
         * hub.
         */
        int pc = win ? 0xFFFFD84A : 0xFFE5484D;
        float tipY = cy - R + 3f;
        polys(gfx, pc, new float[][]{
                {cx, tipY, cx - 7.0f, cy - R - 13.0f, cx + 7.0f, cy - R - 13.0f, cx + 7.0f, cy - R - 13.0f},
        });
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

    private static void arc(GuiGraphics gfx, float cx, float cy, float rIn, float rOut, float a0, float a1,
                            int inner, int outer) {
        if (a1 - a0 <= 0.01F) return;
        int segs = Math.max(2, (int) Math.ceil((a1 - a0) / 4.0f));
        Matrix4f m = gfx.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = begin(gfx, VertexFormat.Mode.TRIANGLE_STRIP);
        for (int i = 0; i <= segs; i++) {
            float a = a0 + (a1 - a0) * i / segs;
            double r = Math.toRadians(a);
            float s = (float) Math.sin(r), c = (float) Math.cos(r);
            v(b, m, cx + s * rOut, cy - c * rOut, outer);
            v(b, m, cx + s * rIn, cy - c * rIn, inner);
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
