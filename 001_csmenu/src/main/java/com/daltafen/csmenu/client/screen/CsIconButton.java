/*
 * Draws a menu tile with one icon centred in it. The tile and icon colours depend on state:
 * selected, hovered, or marked soon. A press runs the given handler, and the default click sound
 * is suppressed. Most icons are passed to CsIcons.draw with a shared size and colour. COLOR is
 * painted here as four coloured squares.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsIcons;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Кнопка-плитка с иконкой. Цвета плитки и иконки зависят от состояния:
 * выбрана, под курсором или неактивна («скоро»).
 */
public class CsIconButton extends Button {

    /** Иконки, которые умеет рисовать кнопка. */
    public enum Icon {
        /**
         * Each constant maps to a CsIcons icon in the render switch. SOUND and MUSIC share one
         * drawing, and MAP draws the minimap icon.
         */
        PROFILE, TAG, COLOR, CHECK, CROSS, BACK, MUSIC, MUSIC_OFF, GEAR, SOUND, SCOPE, MAP, CUSTOMIZE
    }

    /**
     * Scale factor for the icon. The default of 2 gives a 22px icon, and any value below 2 falls
     * back to 14px.
     */
    private int unit = 2;
    private boolean selected;

    private final Icon icon;
    /**
     * When true, the hover highlight is off and the icon is drawn dimmed, with reduced alpha on
     * the colour squares.
     */
    private final boolean soon;
    private final String label;

    /**
     * Tiles built with this constructor are never selected and keep unit 2.
     */
    public CsIconButton(int x, int y, int w, int h, Icon icon, String label, boolean soon, OnPress onPress) {
        super(x, y, w, h, Component.m_237113_(label), onPress, f_252438_);
        this.icon = icon;
        this.soon = soon;
        this.label = label;
    }

    /** Плитка-переключатель: подсветка при выборе, размер иконки от {@code unit}. */
    public CsIconButton(int x, int y, int w, int h, Icon icon, String label, boolean selected, int unit,
                        OnPress onPress) {
        // Toggle tiles are never soon, so they always react to hover.
        this(x, y, w, h, icon, label, false, onPress);
        this.selected = selected;
        this.unit = unit;
    }

    /** Стандартный звук нажатия отключён. */
    @Override
    public void m_7435_(SoundManager handler) {
    }

    /** Подпись кнопки. */
    public String label() {
        return label;
    }

    @Override
    public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // A soon tile ignores the cursor, so it keeps the base tile colour.
        boolean hover = !soon && m_274382_();

        // Плитка.
        gfx.m_280509_(
                this.m_252754_(), this.m_252907_(),
                this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_,
                selected ? 0xFF3A6A8A : hover ? 0xFF343741 : 0xFF2A2C31);

        /* Размер иконки: 11px на единицу при unit >= 2, иначе 14. */
        int size = unit >= 2 ? 11 * unit : 14;
        // The centre stays a float, so an odd width centres the icon between pixels.
        float cx = this.m_252754_() + this.f_93618_ / 2f;
        float cy = this.m_252907_() + this.f_93619_ / 2f;
        // Priority order: soon beats selected, and selected beats hover.
        int col = soon ? 0xFF4A4C52 : selected ? 0xFF9EDBFF : hover ? 0xFFFFFFFF : 0xFFD0D3D8;
        // The alpha is used only by the COLOR squares drawn below. The other icons get their
        // dimming from col.
        int a = soon ? 0x55 : 0xFF;

        switch (icon) {
            case COLOR -> {
                // Четыре цветных квадрата 2×2 с просветом между ними.
                int q = Math.round(size * 0.42f);
                int gap = Math.round(size * 0.12f);
                int x0 = Math.round(cx - q - gap / 2f);
                int y0 = Math.round(cy - q - gap / 2f);
                // Each square ORs the alpha into the top byte of a plain RGB colour, so a soon
                // tile draws them at alpha 0x55.
                gfx.m_280509_(x0, y0, x0 + q, y0 + q, a << 24 | 0xE5484D);
                gfx.m_280509_(x0 + q + gap, y0, x0 + 2 * q + gap, y0 + q, a << 24 | 0x46A758);
                gfx.m_280509_(x0, y0 + q + gap, x0 + q, y0 + 2 * q + gap, a << 24 | 0x3E63DD);
                gfx.m_280509_(x0 + q + gap, y0 + q + gap, x0 + 2 * q + gap, y0 + 2 * q + gap, a << 24 | 0xFFC53D);
            }
            // CHECK and CROSS use fixed green and red unless the tile is soon, in which case they
            // take the dimmed colour.
            case CHECK ->
                    CsIcons.draw(gfx, CsIcons.Icon.CHECK, cx, cy, size, soon ? col : 0xFF5FD068);
            case CROSS ->
                    CsIcons.draw(gfx, CsIcons.Icon.CLOSE, cx, cy, size, soon ? col : 0xFFE5666B);
            case PROFILE ->
                    CsIcons.draw(gfx, CsIcons.Icon.PROFILE, cx, cy, size, col);
            case TAG -> CsIcons.draw(gfx, CsIcons.Icon.TAG, cx, cy, size, col);
            case BACK -> CsIcons.draw(gfx, CsIcons.Icon.BACK, cx, cy, size, col);
            case SOUND, MUSIC -> CsIcons.draw(gfx, CsIcons.Icon.SOUND, cx, cy, size, col);
            case MUSIC_OFF -> CsIcons.draw(gfx, CsIcons.Icon.SOUND_OFF, cx, cy, size, col);
            case GEAR -> CsIcons.draw(gfx, CsIcons.Icon.GEAR, cx, cy, size, col);
            case SCOPE -> CsIcons.draw(gfx, CsIcons.Icon.SCOPE, cx, cy, size, col);
            case MAP -> CsIcons.draw(gfx, CsIcons.Icon.MINIMAP, cx, cy, size, col);
            case CUSTOMIZE -> CsIcons.draw(gfx, CsIcons.Icon.CUSTOMIZE, cx, cy, size, col);
        }
    }
}
