/*
 * Tab button drawn as text only, with no background of its own. hoverScale lives across frames and
 * is eased toward its target on every draw call. The text is scaled about the button centre by
 * translating to the centre, scaling, and translating back, so it grows in place instead of from
 * the top-left corner.
 */
package com.daltafen.csmenu.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Навигационная кнопка вкладки: текст серый, при наведении белый и увеличивающийся в размере. */
public class CsTabButton extends Button {
    private static final int TEXT_INACTIVE = 0xFFA0A0A0;
    private static final int TEXT_ACTIVE = 0xFFFFFFFF;
    private static final float MAX_SCALE = 1.12f;

    private final boolean isHome;
    private float hoverScale = 1f;

    public CsTabButton(int x, int y, int width, int height, Component message, boolean isHome, OnPress onPress) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.isHome = isHome;
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.m_274382_();
        float target = hovered ? MAX_SCALE : 1f;
        // Each draw covers min(1, partialTick*0.6) of the remaining gap; with partialTick 0.5 that
        // is 0.3, so going from 1 toward 1.12 the first step lands at 1.036, and the speed depends
        // on frame rate.
        hoverScale += (target - hoverScale) * Math.min(1f, partialTick * 0.6f);

        // The home tab is always white, even when not hovered.
        int textColor = hovered || isHome ? TEXT_ACTIVE : TEXT_INACTIVE;

        float pivotX = this.m_252754_() + this.f_93618_ / 2f;
        float pivotY = this.m_252907_() + this.f_93619_ / 2f;
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(pivotX, pivotY, 0);
        gfx.m_280168_().m_85841_(hoverScale, hoverScale, 1f);
        gfx.m_280168_().m_252880_(-pivotX, -pivotY, 0);
        // The Y value centres an 8-pixel line, e.g. height 20 puts the text 6 pixels below the
        // top.
        gfx.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
            (int) pivotX, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
        gfx.m_280168_().m_85849_();
    }
}
