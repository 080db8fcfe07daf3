/*
 * Holds one color as hue, saturation and value plus a separate 0..255 alpha, draws a centered
 * modal panel for editing it, and passes each edit to the onChange callback as a packed ARGB int.
 * The host forwards render, mouse and key events with the same screen size each time, so px and py
 * place the hit areas where render drew them. A left click starts a drag on the square or one of
 * the strips, focuses a text field, or ends the popup through Cancel or Accept. After isFinished
 * turns true, getResult gives the edited color if accepted, otherwise the color passed in.
 */
package com.renlelia.client.ui;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** CS2-style popup color picker (saturation/value square + hue strip + hex + RGB + alpha). */
public final class ColorPickerPopup {

    // layout (popup-local)
    private static final int PW = 360, PH = 204;
    /**
     * SV_W is shared by the square, the hue strip and the alpha strip, so dragTo maps a horizontal
     * pointer position to a 0..1 fraction the same way for all three.
     */
    private static final int SV_X = 10, SV_Y = 10, SV_W = 220, SV_H = 110;
    private static final int HUE_Y = 128, ALPHA_Y = 146, BAR_H = 12;
    /**
     * Field i has its top at FY + i * FSTEP, so the fifth field (i = 4) starts at 162 and ends at
     * 178, past the top of the buttons at BTN_Y = 172.
     */
    private static final int FX = 262, FW = 88, FY = 82, FSTEP = 20, FH = 16;
    private static final int BTN_Y = 172, BTN_H = 22;

    /**
     * Kept unchanged so Cancel and getResult can fall back to it, and so the preview can show it
     * under the new color.
     */
    private final int original;
    private final IntConsumer onChange;

    private float h, s, v;
    private int alpha;
    /**
     * Set on mouse press and cleared by mouseReleased; dragTo picks which values to rewrite from
     * it.
     */
    private int drag = 0; // 0 none,1 sv,2 hue,3 alpha
    /**
     * Index into the R, G, B, #, A fields; while it is not -1, buf holds that field's typed text
     * instead of the live value.
     */
    private int active = -1; // focused input field
    private String buf = "";
    private final long openNs = System.nanoTime();
    private boolean finished, accepted;

    public ColorPickerPopup(int argb, IntConsumer onChange) {
        this.original = argb;
        this.onChange = onChange;
        // The unsigned shift keeps the top byte positive, so 0x80FF0000 gives 128 and not a
        // negative number.
        this.alpha = (argb >>> 24) & 255;
        float[] hsv = UiUtil.rgbToHsv(argb & 0xFFFFFF);
        this.h = hsv[0]; this.s = hsv[1]; this.v = hsv[2];
    }

    public boolean isFinished() { return finished; }
    public boolean isAccepted() { return accepted; }
    public int getResult() { return accepted ? argb() : original; }

    private int rgb() { return UiUtil.hsvToRgb(h, s, v); }
    private int argb() { return (alpha << 24) | rgb(); }

    private void changed() { onChange.accept(argb()); }

    /**
     * Centers the panel, so a 480-wide screen puts its left edge at (480 - 360) / 2 = 60.
     */
    private int px(int sw) { return (sw - PW) / 2; }
    private int py(int sh) { return (sh - PH) / 2; }

    public void render(GuiGraphics g, Font font, int sw, int sh, int mx, int my) {
        final int x = px(sw), y = py(sh);
        // The elapsed time is divided by 250 ms, so the fade and slide run over the first quarter
        // second after opening.
        final float e = UiUtil.easeOut((System.nanoTime() - openNs) / 250_000_000f);

        // Lifts everything drawn in this method by 400 on z so it covers the screen behind; the
        // call at the end of render undoes it.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0f, 0f, 400f);

        // The dimming overlay fades in with e, so at e = 0.5 its alpha is 0x99 * 0.5, truncated to
        // 76.
        g.m_280509_(0, 0, sw, sh, ((int) (0x99 * e)) << 24);
        // The panel starts 16 px low and slides up to its place as e reaches 1.
        g.m_280168_().m_252880_(0f, (1f - e) * 16f, 0f);

        // panel
        g.m_280509_(x, y, x + PW, y + PH, 0xFF202020);
        UiUtil.border(g, x, y, PW, PH, 0xFF3A3A3A);

        // SV square (per-column vertical gradient)
        final int hueRgb = UiUtil.hsvToRgb(h, 1f, 1f) | 0xFF000000;
        // Column i gets saturation i / 219, and each column fades from the full-value color at the
        // top to black at the bottom, so height shows value.
        for (int i = 0; i < SV_W; i++) {
            float ss = i / (float) (SV_W - 1);
            int top = UiUtil.hsvToRgb(h, ss, 1f) | 0xFF000000;
            g.m_280024_(x + SV_X + i, y + SV_Y, x + SV_X + i + 1, y + SV_Y + SV_H, top, 0xFF000000);
        }
        // The marker inverts dragTo, so s = 0.5 gives Math.round(109.5) = 110 px from the left
        // edge.
        final int mxp = x + SV_X + Math.round(s * (SV_W - 1));
        final int myp = y + SV_Y + Math.round((1f - v) * (SV_H - 1));
        UiUtil.border(g, mxp - 3, myp - 3, 7, 7, 0xFF000000);
        UiUtil.border(g, mxp - 2, myp - 2, 5, 5, 0xFFFFFFFF);

        for (int i = 0; i < SV_W; i++) {
            g.m_280509_(x + SV_X + i, y + HUE_Y, x + SV_X + i + 1, y + HUE_Y + BAR_H,
                    UiUtil.hsvToRgb(i / (float) SV_W, 1f, 1f) | 0xFF000000);
        }
        final int hx = x + SV_X + Math.round(h * (SV_W - 1));
        g.m_280509_(hx - 1, y + HUE_Y - 2, hx + 2, y + HUE_Y + BAR_H + 2, 0xFFFFFFFF);

        // alpha bar (checker behind + transparent->opaque of current rgb)
        UiUtil.checker(g, x + SV_X, y + ALPHA_Y, SV_W, BAR_H);
        final int rgb = rgb();
        for (int i = 0; i < SV_W; i++) {
            // Column 0 is fully transparent and column 219 fully opaque, drawn over the checker so
            // the current alpha is visible.
            int al = Math.round(255f * i / (SV_W - 1));
            g.m_280509_(x + SV_X + i, y + ALPHA_Y, x + SV_X + i + 1, y + ALPHA_Y + BAR_H, (al << 24) | rgb);
        }
        final int ax = x + SV_X + Math.round(alpha / 255f * (SV_W - 1));
        g.m_280509_(ax - 1, y + ALPHA_Y - 2, ax + 2, y + ALPHA_Y + BAR_H + 2, 0xFFFFFFFF);

        // preview (new + current)
        g.m_280614_(font, UiUtil.t("picker.new"), x + FX + 2, y + 8, 0xFF9A9A9A, false);
        UiUtil.checker(g, x + FX, y + 20, 106, 22);
        g.m_280509_(x + FX, y + 20, x + FX + 106, y + 42, argb());
        UiUtil.checker(g, x + FX, y + 42, 106, 22);
        g.m_280509_(x + FX, y + 42, x + FX + 106, y + 64, original);
        UiUtil.border(g, x + FX, y + 20, 106, 44, 0xFF3A3A3A);
        g.m_280614_(font, UiUtil.t("picker.current"), x + FX + 2, y + 68, 0xFF9A9A9A, false);

        String[] labels = {"R", "G", "B", "#", "A"};
        for (int i = 0; i < 5; i++) {
            int fy = y + FY + i * FSTEP;
            g.m_280056_(font, labels[i], x + FX, fy + 4, 0xFF9A9A9A, false);
            int bx = x + FX + 18;
            g.m_280509_(bx, fy, bx + FW - 18, fy + FH, 0xFF1B1B1B);
            UiUtil.border(g, bx, fy, FW - 18, FH, active == i ? 0xFFFFFFFF : 0xFF3A3A3A);
            // The focused field shows its raw buffer with an underscore as a cursor, the rest show
            // values from fieldText.
            String txt = active == i ? buf + "_" : fieldText(i);
            g.m_280056_(font, txt, bx + 4, fy + 4, 0xFFE6E6E6, false);
        }

        button(g, font, x + 10, y + BTN_Y, 100, UiUtil.t("picker.cancel"), mx, my);
        button(g, font, x + 120, y + BTN_Y, 110, UiUtil.t("picker.accept"), mx, my);

        g.m_280168_().m_85849_();
    }

    private void button(GuiGraphics g, Font font, int bx, int by, int bw, Component label, int mx, int my) {
        boolean hov = UiUtil.in(mx, my, bx, by, bw, BTN_H);
        g.m_280509_(bx, by, bx + bw, by + BTN_H, hov ? 0xFF3C3C3C : 0xFF2B2B2B);
        g.m_280653_(font, label, bx + bw / 2, by + 7, 0xFFE6E6E6);
    }

    private String fieldText(int i) {
        int rgb = rgb();
        int r = rgb >> 16 & 255, gg = rgb >> 8 & 255, b = rgb & 255;
        return switch (i) {
            case 0 -> String.valueOf(r);
            case 1 -> String.valueOf(gg);
            case 2 -> String.valueOf(b);
            case 3 -> String.format("#%06X", rgb);
            default -> String.valueOf(alpha);
        };
    }

    public boolean mouseClicked(int sw, int sh, double mx, double my, int button) {
        // Every path returns true, so the popup takes all clicks, including those outside the
        // panel and those with other buttons.
        if (button != 0) return true;
        final int x = px(sw), y = py(sh);

        // Any field being edited is committed first, so clicking elsewhere applies the typed value
        // instead of dropping it.
        commitField();

        if (UiUtil.in(mx, my, x + SV_X, y + SV_Y, SV_W, SV_H)) { drag = 1; dragTo(sw, sh, mx, my); return true; }
        // The strip hit boxes reach 2 px above and below the bar, matching the height of the drawn
        // marker.
        if (UiUtil.in(mx, my, x + SV_X, y + HUE_Y - 2, SV_W, BAR_H + 4)) { drag = 2; dragTo(sw, sh, mx, my); return true; }
        if (UiUtil.in(mx, my, x + SV_X, y + ALPHA_Y - 2, SV_W, BAR_H + 4)) { drag = 3; dragTo(sw, sh, mx, my); return true; }
        for (int i = 0; i < 5; i++) {
            int fy = y + FY + i * FSTEP;
            // The hex field drops its leading '#', so buf holds only the six digits that charTyped
            // accepts.
            if (UiUtil.in(mx, my, x + FX + 18, fy, FW - 18, FH)) { active = i; buf = fieldText(i); if (i == 3) buf = buf.substring(1); return true; }
        }
        if (UiUtil.in(mx, my, x + 10, y + BTN_Y, 100, BTN_H)) { finished = true; accepted = false; return true; }
        if (UiUtil.in(mx, my, x + 120, y + BTN_Y, 110, BTN_H)) { finished = true; accepted = true; return true; }
        return true;
    }

    public boolean mouseDragged(int sw, int sh, double mx, double my) {
        if (drag != 0) dragTo(sw, sh, mx, my);
        return true;
    }

    public void mouseReleased() { drag = 0; }

    private void dragTo(int sw, int sh, double mx, double my) {
        final int x = px(sw), y = py(sh);
        if (drag == 1) {
            // A pointer 55 px right of the square's edge gives s = 55 / 219, about 0.25; positions
            // past an edge clamp to 0 or 1.
            s = clamp01((float) ((mx - (x + SV_X)) / (SV_W - 1.0)));
            // Inverted because the top row of the square is brightest.
            v = 1f - clamp01((float) ((my - (y + SV_Y)) / (SV_H - 1.0)));
        } else if (drag == 2) {
            h = clamp01((float) ((mx - (x + SV_X)) / (SV_W - 1.0)));
        } else if (drag == 3) {
            alpha = Math.round(clamp01((float) ((mx - (x + SV_X)) / (SV_W - 1.0))) * 255f);
        }
        changed();
    }

    private static float clamp01(float f) { return Math.max(0f, Math.min(1f, f)); }

    public boolean keyPressed(int key) {
        if (active >= 0) {
            // Enter applies the typed value, Escape leaves the field without applying it, and any
            // other key is swallowed while a field has focus.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { commitField(); return true; }
            if (key == GLFW.GLFW_KEY_ESCAPE) { active = -1; return true; }
            if (key == GLFW.GLFW_KEY_BACKSPACE) { if (!buf.isEmpty()) buf = buf.substring(0, buf.length() - 1); return true; }
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) { finished = true; accepted = false; return true; }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { finished = true; accepted = true; return true; }
        return true;
    }

    public boolean charTyped(char c) {
        if (active < 0) return true;
        boolean hex = active == 3;
        // Decimal fields take up to three digits and the hex field up to six hex digits, either
        // case.
        boolean ok = hex ? (Character.digit(c, 16) >= 0) : (c >= '0' && c <= '9');
        int max = hex ? 6 : 3;
        if (ok && buf.length() < max) buf = buf + c;
        return true;
    }

    private void commitField() {
        if (active < 0) return;
        try {
            if (!buf.isEmpty()) {
                int rgb = rgb();
                int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                switch (active) {
                    // Values above 255 are clamped, so typing 300 gives 255.
                    case 0 -> r = Math.min(255, Integer.parseInt(buf));
                    case 1 -> g = Math.min(255, Integer.parseInt(buf));
                    case 2 -> b = Math.min(255, Integer.parseInt(buf));
                    // Fewer than six digits are read as a number, so "FF" gives r = 0, g = 0, b =
                    // 255.
                    case 3 -> { int val = Integer.parseInt(buf, 16); r = val >> 16 & 255; g = val >> 8 & 255; b = val & 255; }
                    default -> alpha = Math.min(255, Integer.parseInt(buf));
                }
                // The alpha field leaves hue, saturation and value alone.
                if (active != 4) {
                    float[] hsv = UiUtil.rgbToHsv((r << 16) | (g << 8) | b);
                    // Hue is kept when the typed color is gray or black and saturation when it is
                    // black, so the strip and square keep their last position; value always
                    // follows the typed color.
                    if (hsv[1] > 0f && hsv[2] > 0f) h = hsv[0];
                    if (hsv[2] > 0f) s = hsv[1];
                    v = hsv[2];
                }
                changed();
            }
        } catch (NumberFormatException ignored) {}
        // Focus is cleared whether the value applied, the buffer was empty or parsing failed.
        active = -1;
    }
}
