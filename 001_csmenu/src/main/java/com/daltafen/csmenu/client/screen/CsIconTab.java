/*
 * Renders a tab as a centred icon with no text and a time-eased hover level. Hover lifts the icon,
 * blends its colour toward white and grows an underline. Past 0.6 hover, the label appears as a
 * fading badge below, drawn forward in depth. The animation state lives in the instance and
 * advances only when the tab renders.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsIcons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Вкладка-иконка без надписи; подпись показывается бейджем-подсказкой
 * при наведении.
 */
public class CsIconTab extends Button {

    private static final int INACTIVE = 0xFF7C7F87;
    private static final int ACTIVE = 0xFFFFFFFF;
    private static final int ICON_SIZE = 22;

    private final CsIcons.Icon icon;
    private final boolean active;
    /**
     * Eased hover level from 0 to 1, moved toward its target on each render.
     */
    private float hover;
    /**
     * Time of the previous render. Zero means none yet, so the first frame takes no step.
     */
    private long lastMs;

    public CsIconTab(int x, int y, int width, int height, CsIcons.Icon icon, Component label,
                     boolean active, OnPress onPress) {
        super(x, y, width, height, label, onPress, f_252438_);
        this.icon = icon;
        this.active = active;
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Плавная анимация наведения, шаг по времени ограничен 50 мс.
        long now = System.currentTimeMillis();
        // The step is capped at 0.05 s, so a long pause between frames cannot make the animation
        // jump.
        float dt = lastMs == 0 ? 0f : Math.min(0.05f, (now - lastMs) / 1000f);
        lastMs = now;
        float target = m_274382_() ? 1f : 0f;
        // Exponential approach: at 60 fps, dt ≈ 0.0167 and the factor ≈ 0.27, so about 27% of the
        // remaining gap closes each frame.
        hover += (target - hover) * Math.min(1f, dt * 16f);

        int cx = this.m_252754_() + this.f_93618_ / 2;
        // The icon rises by at most 1px as hover reaches 1.
        int cy = this.m_252907_() + this.f_93619_ / 2 - Math.round(hover); // всплывает
        int color = active ? ACTIVE : mix(INACTIVE, ACTIVE, hover);
        CsIcons.draw(gfx, icon, cx, cy, ICON_SIZE, color);
        /* Полоска под иконкой: полная у активной вкладки, до половины — при наведении. */
        float bar = active ? 1f : hover * 0.5f;
        // This threshold skips a near-empty bar while hover decays.
        if (bar > 0.02f) {
            // At a full bar, half is 11, giving a 22px line as wide as the icon. A hovered
            // inactive tab reaches half = round(5.5) = 6.
            int half = Math.round(11 * bar);
            int a = active ? 0xFF : Math.round(0x90 * hover);
            gfx.m_280509_(cx - half, this.m_252907_() + this.f_93619_ - 2,
                    cx + half, this.m_252907_() + this.f_93619_, a << 24 | 0xFFFFFF);
        }

        // Подпись — всплывающий бейдж под вкладкой при наведении.
        if (hover > 0.6f) {
            Font font = Minecraft.m_91087_().f_91062_;
            String text = m_6035_().getString();
            int w = font.m_92895_(text) + 12;
            int x = cx - w / 2;
            int y = this.m_252907_() + this.f_93619_ + 8;
            // Alpha ramps from 0 at hover 0.6 to 0xE8 at hover 1.
            int alpha = Math.round(0xE8 * Math.min(1f, (hover - 0.6f) / 0.4f));
            // The pose is pushed here and popped after the text, so the depth shift does not
            // affect later drawing.
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(0, 0, 450); // поверх остальных элементов
            gfx.m_280509_(x, y, x + w, y + 15, alpha << 24 | 0x0E0F12);
            gfx.m_280056_(font, text, x + 6, y + 4, (alpha & 0xFF) << 24 | 0xFFFFFF, false);
            gfx.m_280168_().m_85849_();
        }
    }

    /**
     * Blends the two colours per channel at t, ignores their alpha and returns an opaque colour.
     * For example, t = 0.5 between INACTIVE and white gives 0xFFBDBFC3.
     */
    private static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return 0xFF000000 | r << 16 | g << 8 | bl;
    }
}
