/*
 * Draws a flat toggle chip: a solid fill picked by selection, then hover, with a bold centred
 * label. selected is fixed at construction, so changing the state means building a new chip.
 */
package com.daltafen.csmenu.client.screen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Rectangular text toggle chip. */
public class CsChipButton extends Button {
    private static final int BG_SELECTED = 0xFF3A6A8A;
    private static final int TEXT_SELECTED = 0xFF9EDBFF;
    private static final int BG = 0xFF2B2D31;
    private static final int BG_HOVER = 0xFF3A3D44;
    private static final int TEXT = 0xFFB8B8B8;

    private final boolean selected;

    public CsChipButton(int x, int y, int w, int h, Component label, boolean selected, OnPress onPress) {
        super(x, y, w, h, label, onPress, f_252438_);
        this.selected = selected;
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Selection takes priority, so a selected chip does not change colour on hover.
        int bg = selected ? BG_SELECTED : m_274382_() ? BG_HOVER : BG;
        gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg);
        // The label is centred horizontally and shifted down (height-8)/2, so a 20-pixel chip
        // places it 6 pixels below the top.
        gfx.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_().m_6881_().m_130940_(ChatFormatting.BOLD),
                m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, selected ? TEXT_SELECTED : TEXT);
    }
}
