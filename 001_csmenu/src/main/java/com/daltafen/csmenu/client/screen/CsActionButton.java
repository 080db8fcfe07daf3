/*
 * Renders a flat, rectangle-style action button in two colour schemes, chosen by the primary flag.
 * It also keeps its active state in sync with a supplier that the owning screen provides. The
 * supplier is read again on every render and on every click, so the button dims and stops
 * responding as soon as its condition turns false, with no need for the screen to update it.
 */
package com.daltafen.csmenu.client.screen;

import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/** Кнопка действия в стиле CS2: главная — белая с тёмным жирным текстом, остальные — тёмные. */
public class CsActionButton extends Button {
    /**
     * ARGB colours: the top byte is fully opaque, and the hover variants are lighter than the
     * resting ones.
     */
    private static final int PRIMARY = 0xFFE8E8E8, PRIMARY_HOVER = 0xFFFFFFFF, PRIMARY_TEXT = 0xFF15171A;
    private static final int DARK = 0xFF2B2D31, DARK_HOVER = 0xFF3A3D44, DARK_TEXT = 0xFFE0E0E0;

    private final boolean primary;
    /**
     * Asked again on each frame and each click, not once at construction.
     */
    private final BooleanSupplier enabled;

    public CsActionButton(int x, int y, int w, int h, Component label, boolean primary, BooleanSupplier enabled, OnPress onPress) {
        super(x, y, w, h, label, onPress, f_252438_);
        this.primary = primary;
        this.enabled = enabled;
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        f_93623_ = enabled.getAsBoolean(); // выключенная — тусклая и не нажимается
        boolean hover = f_93623_ && m_274382_();
        // Hover only counts while the button is active, so a disabled button never lights up.
        int bg = primary ? (hover ? PRIMARY_HOVER : PRIMARY) : (hover ? DARK_HOVER : DARK);
        int text = primary ? PRIMARY_TEXT : DARK_TEXT;
        if (!f_93623_) {
            // Keeps the RGB and replaces the alpha. For example, DARK 0xFF2B2D31 becomes
            // 0x602B2D31, and the text alpha becomes 0x80, so the text stays a little more visible
            // than the background.
            bg = bg & 0x00FFFFFF | 0x60000000;
            text = text & 0x00FFFFFF | 0x80000000;
        }
        gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg);
        // The vertical offset (h - 8) / 2 centres text 8 px tall. A 20 px button gets an offset of
        // 6.
        gfx.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_().m_6881_().m_130940_(ChatFormatting.BOLD),
                m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, text);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Refreshed before the super call, so a condition that changed since the last frame
        // already blocks this click.
        f_93623_ = enabled.getAsBoolean();
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Empty override: this button plays nothing through the sound manager.
     */
    @Override
    public void m_7435_(SoundManager handler) {
    }
}
