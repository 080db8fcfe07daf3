package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsIcons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Ranking icon button in the top bar: the icon turns white when active or hovered. */
public class CsLeaderboardButton extends Button {

    private static final int COLOR_IDLE = 0xFF7C7F87;
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int ICON_SIZE = 22;

    private final boolean isHome;
    // Bottom edge of the top bar.
    private static final int BAR_BOTTOM = 44;

    public CsLeaderboardButton(int x, int y, int size, Component message, boolean isHome, OnPress onPress) {
        super(x, y, size, size, message, onPress, f_252438_);
        this.isHome = isHome;
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        boolean on = m_274382_() || isHome;
        CsIcons.draw(gfx, CsIcons.Icon.PODIUM, m_252754_() + f_93618_ / 2f, m_252907_() + f_93619_ / 2f, ICON_SIZE, on ? COLOR_ACTIVE : COLOR_IDLE);

        // CS2-style tooltip: a small dark pill just below the top bar,
        // centered on the button.
        if (m_274382_()) {
            Font font = Minecraft.m_91087_().f_91062_;
            String text = m_6035_().getString();
            int w = font.m_92895_(text) + 12;
            int x = m_252754_() + f_93618_ / 2 - w / 2;
            int y = BAR_BOTTOM + 8;
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(0, 0, 450);
            gfx.m_280509_(x, y, x + w, y + 15, 0xE80E0F12);
            gfx.m_280056_(font, text, x + 6, y + 4, 0xFFFFFFFF, false);
            gfx.m_280168_().m_85849_();
        }
    }
}
