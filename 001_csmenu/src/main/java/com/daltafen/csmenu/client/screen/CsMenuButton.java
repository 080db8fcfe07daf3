/*
 * Draws a flat dark button with a white accent bar on its left edge, whose width follows a hover
 * progress value kept between 0 and 1. The background and text switch to brighter colours
 * immediately on hover, while the bar widens and narrows gradually.
 */
package com.daltafen.csmenu.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class CsMenuButton extends Button {

    private static final int BG         = 0xC0202020;
    private static final int BG_HOVER   = 0xC02A2A2A;
    private static final int ACCENT     = 0xFFFFFFFF;
    private static final int TEXT_COLOR = 0xFFE0E0E0;
    private static final int TEXT_COLOR_HOVER = 0xFFFFFFFF;

    private float hoverProgress = 0f;

    public CsMenuButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, f_252438_);
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.m_274382_();
        // Each render moves progress by a quarter of partialTick toward the hover state, then
        // clamps it to 0..1.
        hoverProgress += (hovered ? 1f : -1f) * partialTick * 0.25f;
        hoverProgress = Math.max(0f, Math.min(1f, hoverProgress));

        int bg = hovered ? BG_HOVER : BG;
        g.m_280509_(this.m_252754_(), this.m_252907_(),
               this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bg);

        // Example: a progress of 0.5 gives int(3 + 1.5) = 4 pixels, and full progress gives 6.
        int barWidth = (int)(3 + hoverProgress * 3);
        g.m_280509_(this.m_252754_(), this.m_252907_(),
               this.m_252754_() + barWidth, this.m_252907_() + this.f_93619_, ACCENT);

        int textColor = hovered ? TEXT_COLOR_HOVER : TEXT_COLOR;
        // The text is centred 4 pixels right of the button's middle to clear the bar, and
        // vertically centred for an 8-pixel line.
        g.m_280653_(Minecraft.m_91087_().f_91062_,
                     this.m_6035_(),
                     this.m_252754_() + this.f_93618_ / 2 + 4,
                     this.m_252907_() + (this.f_93619_ - 8) / 2,
                     textColor);
    }
}
