package com.renlelia.client;

import com.renlelia.config.CrosshairConfig;
import com.renlelia.config.CrosshairStyle;
import com.renlelia.config.OutlineMode;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws the crosshair on an integer screen-pixel grid.
 *
 * <p>The caller gives a screen-pixel center and two parity offsets
 * ({@code xOdd}/{@code yOdd} = 1 when centered on a pixel, 0 when centered on a
 * corner). This renderer inverts the GUI pose scale and works directly in
 * integer pixels so nothing is resampled.</p>
 */
public final class CrosshairRenderer {
    private static final float QUARTER_GAP_DEG = 28.0f;

    private CrosshairRenderer() {}

    /** @param spread extra gap added by dynamic styles. */
    public static void draw(GuiGraphics g, CrosshairConfig c, int cx, int cy,
                            float spread, boolean ads, int heightPx, double guiScale,
                            int xOdd, int yOdd) {
        // Counter the GUI pose scale → 1 unit == 1 screen pixel.
        float inv = (float) (1.0 / guiScale);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(inv, inv, 1f);
        try {
            drawPx(g, c, cx, cy, spread, ads, heightPx, xOdd, yOdd);
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    /** Logical → integer screen pixels, minimum 1. */
    private static int px(float v, float u) {
        return Math.max(1, Math.round(v * u));
    }

    /**
     * Makes the band's size have the same parity as the centre ({@code odd}=1 → odd,
     * 0 → even), so the band is symmetric about the centre. On a mismatch the size
     * shrinks by 1 px, or grows to 2 px when it was 1 px.
     */
    private static int fit(int size, int odd) {
        if ((size & 1) == odd) return size;
        return size > 1 ? size - 1 : size + 1;
    }

    private static void drawPx(GuiGraphics g, CrosshairConfig c, int cx, int cy,
                               float spread, boolean ads, int heightPx, int xOdd, int yOdd) {
        float u = Math.max(0.5f, heightPx / 1080f);
        int alpha = (c.color >>> 24) & 0xFF;
        if (alpha == 0) return;

        int o = c.outline == OutlineMode.NONE ? 0 : px(c.outlineThickness, u);
        int oa = Math.round(alpha * c.outline.alpha);
        int outlineColor = oa << 24; // RGB 0, alpha scaled
        boolean drawOutline = o > 0 && (outlineColor >>> 24) > 0;

        if (ads) {
            if (c.adsDotSize <= 0f) return; // ADS hidden entirely
            int s = px(c.adsDotSize, u);
            if (drawOutline) dot(g, cx, cy, fit(s, xOdd), fit(s, yOdd), o, outlineColor);
            dot(g, cx, cy, fit(s, xOdd), fit(s, yOdd), 0, c.color);
            return;
        }

        float sp = c.style.dynamic ? spread : 0f;
        if (drawOutline) shapes(g, c, cx, cy, sp, u, o, outlineColor, xOdd, yOdd);
        shapes(g, c, cx, cy, sp, u, 0, c.color, xOdd, yOdd);
    }

    private static void shapes(GuiGraphics g, CrosshairConfig c, int cx, int cy,
                               float spread, float u, int grow, int color, int xOdd, int yOdd) {
        CrosshairStyle.Shape shape = c.style.shape;
        int t = px(c.thickness, u);
        int tx = fit(t, xOdd);           // horizontal band width (parity-correct)
        int ty = fit(t, yOdd);           // vertical band width (parity-correct)
        int tlx = tx / 2, trx = tx - tlx;
        int tly = ty / 2, try_ = ty - tly;
        switch (shape) {
            case DOT:
                dot(g, cx, cy, tx, ty, grow, color);
                break;
            case CROSS: {
                int len = px(c.length, u);
                int gapPx = Math.round((c.gap + spread) * u);
                int outer = gapPx + len;
                int innerH = Math.max(gapPx, 0);
                int innerV = Math.max(gapPx, tly);
                // Horizontal arms: thickness spans the vertical centre, length x.
                if (outer > innerH) {
                    g.m_280509_(cx - outer - grow, cy - tly - grow, cx - innerH + grow, cy + try_ + grow, color);
                    g.m_280509_(cx + xOdd + innerH - grow, cy - tly - grow, cx + xOdd + outer + grow, cy + try_ + grow, color);
                }
                // Vertical arms: thickness spans the horizontal centre, length y.
                if (outer > innerV) {
                    if (!c.tStyle) {
                        g.m_280509_(cx - tlx - grow, cy - outer - grow, cx + trx + grow, cy - innerV + grow, color);
                    }
                    g.m_280509_(cx - tlx - grow, cy + yOdd + innerV - grow, cx + trx + grow, cy + yOdd + outer + grow, color);
                }
                break;
            }
            case CIRCLE: {
                int r = Math.max(1, Math.round((c.length + c.gap + spread) * u));
                ring(g, cx, cy, r + ((t + 1) / 2) + grow, Math.max(0, r - (t / 2) - grow), false, color, xOdd, yOdd);
                break;
            }
            case QUARTERS: {
                int r = Math.max(1, Math.round((c.length + c.gap + spread) * u));
                ring(g, cx, cy, r + ((t + 1) / 2) + grow, Math.max(0, r - (t / 2) - grow), true, color, xOdd, yOdd);
                break;
            }
            case SQUARE: {
                int h = Math.max(1, Math.round((c.length + c.gap + spread) * u));
                int minX = cx - h - t / 2, maxX = cx + xOdd + h + t / 2;
                int minY = cy - h - t / 2, maxY = cy + yOdd + h + t / 2;
                g.m_280509_(minX - grow, minY - grow, maxX + grow, minY + t + grow, color); // top
                g.m_280509_(minX - grow, maxY - t - grow, maxX + grow, maxY + grow, color); // bottom
                g.m_280509_(minX - grow, minY + t - grow, minX + t + grow, maxY - t + grow, color); // left
                g.m_280509_(maxX - t - grow, minY + t - grow, maxX + grow, maxY - t + grow, color); // right
                break;
            }
        }
        if (c.centerDot && shape != CrosshairStyle.Shape.DOT) {
            int s = px(c.dotSize, u);
            dot(g, cx, cy, fit(s, xOdd), fit(s, yOdd), grow, color);
        }
    }

    private static void dot(GuiGraphics g, int cx, int cy, int sx, int sy, int grow, int color) {
        int lx = sx / 2, rx = sx - lx, ly = sy / 2, ry = sy - ly;
        g.m_280509_(cx - lx - grow, cy - ly - grow, cx + rx + grow, cy + ry + grow, color);
    }

    /** Draws a thick ring as integer rows (runs of pixels between the inner and outer circle). */
    private static void ring(GuiGraphics g, int cx, int cy, int ro, int ri, boolean quarters, int color, int xOdd, int yOdd) {
        float ro2 = (float) ro * ro, ri2 = (float) ri * ri, halfGap = QUARTER_GAP_DEG / 2f;
        // Parity-centred: pixel centres on odd axes, pixel corners (half-pixel offset) on even ones.
        int xEnd = xOdd == 1 ? ro : ro - 1;
        int yEnd = yOdd == 1 ? ro : ro - 1;
        float offX = xOdd == 1 ? 0f : 0.5f;
        float offY = yOdd == 1 ? 0f : 0.5f;
        for (int y = -ro; y <= yEnd; y++) {
            float fy = y + offY;
            int runStart = Integer.MIN_VALUE;
            for (int x = -ro; x <= xEnd; x++) {
                float fx = x + offX;
                float d2 = fx * fx + fy * fy;
                boolean in = d2 <= ro2 && d2 >= ri2;
                if (in && quarters) {
                    double ang = Math.toDegrees(Math.atan2(fy, fx));
                    double m = ((ang % 90.0) + 90.0) % 90.0;
                    in = m >= halfGap && m <= 90.0 - halfGap;
                }
                if (in) {
                    if (runStart == Integer.MIN_VALUE) runStart = x;
                } else if (runStart != Integer.MIN_VALUE) {
                    g.m_280509_(cx + runStart, cy + y, cx + x, cy + y + 1, color);
                    runStart = Integer.MIN_VALUE;
                }
            }
            if (runStart != Integer.MIN_VALUE) {
                g.m_280509_(cx + runStart, cy + y, cx + xEnd + 1, cy + y + 1, color);
            }
        }
    }
}
