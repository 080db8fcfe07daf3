/*
 * Draws tinted icon textures centred on a point. A static block maps each enum constant to a PNG
 * path built from its name. draw splits the ARGB colour into float channels, enables blending,
 * shifts by half the size and stretches the whole 96x96 texture into a square.
 */
package com.daltafen.csmenu.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Иконки интерфейса: текстуры 96x96, окрашиваемые цветом при отрисовке.
 */
public final class CsIcons {

    public enum Icon {
        INVENTORY, KNIVES, PLAY, TRADE, MARKET, UPGRADER, PODIUM, EYE,
        PLUS, MINUS,
        BAG, DOLLAR,
        BACK, CLOSE, CHECK, PROFILE, TAG, GEAR,
        SOUND, SOUND_OFF, SCOPE, MAP_PIN, MINIMAP,
        CUSTOMIZE, EDIT, IMAGE, TRASH, FOLDER, SAVE
    }

    private static final int TEX = 96;
    private static final Map<Icon, ResourceLocation> TEXTURES = new EnumMap<>(Icon.class);
    static {
        for (Icon i : Icon.values()) {
            // Locale.ROOT keeps lowercasing independent of the default locale, so MAP_PIN always
            // maps to textures/gui/icons/map_pin.png.
            TEXTURES.put(i, new ResourceLocation("csmenu",
                    "textures/gui/icons/" + i.name().toLowerCase(Locale.ROOT) + ".png"));
        }
    }

    private CsIcons() {
    }

    /** {@code size} в пикселях, центр в ({@code cx}, {@code cy}), {@code argb}: цвет. */
    public static void draw(GuiGraphics gfx, Icon icon, float cx, float cy, float size, int argb) {
        float a = ((argb >>> 24) & 0xFF) / 255f;
        // A zero alpha byte skips all drawing, e.g. 0x00FFFFFF draws nothing.
        if (a <= 0f) {
            return;
        }
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        // размер в целых пикселях, не меньше 1
        int px = Math.max(1, Math.round(size));

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        gfx.m_280246_(r, g, b, a);
        gfx.m_280168_().m_85836_();
        // The offset uses the unrounded size, so size 10.4 at cx 50 starts at 44.8 while the
        // square is 10 pixels wide.
        gfx.m_280168_().m_252880_(cx - size / 2f, cy - size / 2f, 0f);
        gfx.m_280411_(TEXTURES.get(icon), 0, 0, px, px, 0f, 0f, TEX, TEX, TEX, TEX);
        gfx.m_280168_().m_85849_();
        // All channels go back to 1f so later draws are not tinted by this icon's colour.
        gfx.m_280246_(1f, 1f, 1f, 1f);
    }
}
