/*
 * Draws filled 2D shapes for the radar by building POSITION_COLOR vertices and uploading each
 * shape as its own draw call. begin sets the shader and starts a Tesselator buffer in the
 * requested mode, v transforms and colours one vertex, and each public shape ends by uploading its
 * buffer. Circles use triangle fans, rings and arcs use triangle strips, and lines use quads; pill
 * combines two circles and a line.
 */
package com.ixbevo.cs2minimap.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/** Low-level triangle primitives on POSITION_COLOR (radar glow, arrows). */
public final class DrawUtil {
    private DrawUtil() {}

    /** Packs rgb with an alpha of 0..1 into an ARGB int. */
    public static int argb(int rgb, float alpha) {
        // Alpha is rounded and then clamped, so 0.5 gives 128 and values outside 0..1 saturate.
        // For example, argb(0xFF0000, 0.5f) is 0x80FF0000.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255f)));
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Every shape method pairs one begin with exactly one upload.
     */
    private static BufferBuilder begin(VertexFormat.Mode mode) {
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(mode, DefaultVertexFormat.f_85815_);
        return b;
    }

    private static void v(BufferBuilder b, Matrix4f m, float x, float y, int argb) {
        // The alpha channel is read with an unsigned shift so the top byte is not sign-extended.
        b.m_252986_(m, x, y, 0f).m_6122_((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF)
                .m_5752_();
    }

    public static void fillCircle(Matrix4f m, float cx, float cy, float r, int argb, int seg) {
        BufferBuilder b = begin(VertexFormat.Mode.TRIANGLE_FAN);
        v(b, m, cx, cy, argb);
        // The loop runs seg+1 times, so the last rim vertex repeats the first and the fan closes.
        for (int i = 0; i <= seg; i++) {
            double a = 2 * Math.PI * i / seg;
            v(b, m, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, argb);
        }
        BufferUploader.m_231202_(b.m_231175_());
    }

    /** Ring/arc band between rOuter and rOuter-thick. */
    public static void ring(Matrix4f m, float cx, float cy, float rOuter, float thick, int argb, int seg) {
        // Two vertices per angle, outer then inner, build the band as a strip; a thick equal to
        // rOuter fills the band to the centre.
        float rin = rOuter - thick;
        BufferBuilder b = begin(VertexFormat.Mode.TRIANGLE_STRIP);
        for (int i = 0; i <= seg; i++) {
            double a = 2 * Math.PI * i / seg;
            float c = (float) Math.cos(a), s = (float) Math.sin(a);
            v(b, m, cx + c * rOuter, cy + s * rOuter, argb);
            v(b, m, cx + c * rin, cy + s * rin, argb);
        }
        BufferUploader.m_231202_(b.m_231175_());
    }

    public static void triangle(Matrix4f m, float x1, float y1, float x2, float y2, float x3, float y3, int argb) {
        BufferBuilder b = begin(VertexFormat.Mode.TRIANGLES);
        v(b, m, x1, y1, argb);
        v(b, m, x2, y2, argb);
        v(b, m, x3, y3, argb);
        BufferUploader.m_231202_(b.m_231175_());
    }

    /** Arrowhead pointing in (dirX,dirY) (unit vector), centred around (x,y). */
    public static void arrow(Matrix4f m, float x, float y, float dirX, float dirY, float size, int argb) {
        // The tip sits size ahead of (x,y), the base 0.55·size behind it, and each base corner
        // 0.85·size to the side. For example, size 10 facing (1,0) at the origin gives tip (10,0)
        // and corners (−5.5, ±8.5).
        float px = -dirY, py = dirX; // perpendicular
        float tipX = x + dirX * size, tipY = y + dirY * size;
        float bx = x - dirX * size * 0.55f, by = y - dirY * size * 0.55f;
        float w = size * 0.85f;
        triangle(m, tipX, tipY, bx + px * w, by + py * w, bx - px * w, by - py * w, argb);
    }

    /** Line as a single quad. */
    public static void line(Matrix4f m, float x1, float y1, float x2, float y2, float thick, int argb) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Zero-length segments are skipped because their direction cannot be normalised.
        if (len < 1e-4f) return;
        // (nx,ny) is the unit normal scaled to half the thickness, so the quad spans thick across
        // the segment.
        float nx = -dy / len * thick * 0.5f, ny = dx / len * thick * 0.5f;
        BufferBuilder b = begin(VertexFormat.Mode.QUADS);
        v(b, m, x1 + nx, y1 + ny, argb);
        v(b, m, x2 + nx, y2 + ny, argb);
        v(b, m, x2 - nx, y2 - ny, argb);
        v(b, m, x1 - nx, y1 - ny, argb);
        BufferUploader.m_231202_(b.m_231175_());
    }

    /**
     * Many line segments as one quad BATCH (one upload instead of hundreds).
     * {@code seg} = x1,y1,x2,y2 repeating, {@code n} values used.
     */
    public static void lineBatch(Matrix4f m, float[] seg, int n, float thick, int argb) {
        if (n < 4) return;
        BufferBuilder b = begin(VertexFormat.Mode.QUADS);
        // Only whole groups of four values are read, and a trailing partial group is ignored, so n
        // = 10 draws two segments.
        for (int i = 0; i + 3 < n; i += 4) {
            float x1 = seg[i], y1 = seg[i + 1], x2 = seg[i + 2], y2 = seg[i + 3];
            float dx = x2 - x1, dy = y2 - y1;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            if (len < 1e-4f) continue;
            float nx = -dy / len * thick * 0.5f, ny = dx / len * thick * 0.5f;
            // Extending each end by half the thickness leaves no gap at the joints between
            // consecutive segments.
            float ex = dx / len * thick * 0.5f, ey = dy / len * thick * 0.5f; // half square cap
            v(b, m, x1 - ex + nx, y1 - ey + ny, argb);
            v(b, m, x2 + ex + nx, y2 + ey + ny, argb);
            v(b, m, x2 + ex - nx, y2 + ey - ny, argb);
            v(b, m, x1 - ex - nx, y1 - ey - ny, argb);
        }
        BufferUploader.m_231202_(b.m_231175_());
    }

    /** Radial gradient band: inner colour → outer colour. */
    public static void gradRing(Matrix4f m, float cx, float cy, float rIn, float rOut, int argbIn, int argbOut,
                                int seg) {
        BufferBuilder b = begin(VertexFormat.Mode.TRIANGLE_STRIP);
        for (int i = 0; i <= seg; i++) {
            double a = 2 * Math.PI * i / seg;
            float c = (float) Math.cos(a), s = (float) Math.sin(a);
            // Outer vertices get argbOut and inner vertices get argbIn, and the colour is
            // interpolated across the strip.
            v(b, m, cx + c * rOut, cy + s * rOut, argbOut);
            v(b, m, cx + c * rIn, cy + s * rIn, argbIn);
        }
        BufferUploader.m_231202_(b.m_231175_());
    }

    /** Constant-radius arc band from a0 to a1. Alpha peaks mid-arc. */
    public static void glossArc(Matrix4f m, float cx, float cy, float rIn, float rOut, double a0, double a1,
                                int rgb, float maxAlpha, int seg) {
        BufferBuilder b = begin(VertexFormat.Mode.TRIANGLE_STRIP);
        for (int i = 0; i <= seg; i++) {
            double t = (double) i / seg;
            double a = a0 + (a1 - a0) * t;
            // Alpha follows sin(πt): it is 0 at both ends and maxAlpha at t = 0.5. With seg 4, the
            // steps are 0, 0.71, 1, 0.71 and 0 times maxAlpha.
            int col = argb(rgb, (float) (Math.sin(Math.PI * t) * maxAlpha));
            float c = (float) Math.cos(a), s = (float) Math.sin(a);
            v(b, m, cx + c * rOut, cy + s * rOut, col);
            v(b, m, cx + c * rIn, cy + s * rIn, col);
        }
        BufferUploader.m_231202_(b.m_231175_());
    }

    /** Capsule: rounded rect centred on (cx,cy). */
    public static void pill(Matrix4f m, float cx, float cy, float w, float h, int argb) {
        float r = h * 0.5f;
        // The end circles sit r in from each side. When w is below h, half is 0, both circles
        // coincide and the zero-length line is skipped, so the pill becomes one circle of radius
        // h/2.
        float half = Math.max(0f, w * 0.5f - r);
        fillCircle(m, cx - half, cy, r, argb, 20);
        fillCircle(m, cx + half, cy, r, argb, 20);
        line(m, cx - half, cy, cx + half, cy, h, argb);
    }
}
