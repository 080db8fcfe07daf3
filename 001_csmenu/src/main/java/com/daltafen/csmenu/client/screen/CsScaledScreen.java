package com.daltafen.csmenu.client.screen;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Базовый экран CS Menu: UI сверстан в дизайн-координатах 820x540 и
 * масштабируется под размер окна.
 */
public abstract class CsScaledScreen extends Screen {

    private static final float DESIGN_W = 820f, DESIGN_H = 540f;

    /** Коэффициент: дизайн-координата × uiScale = координата GUI окна. */
    protected float uiScale = 1f;

    protected CsScaledScreen(Component title) { super(title); }

    /** Вызывать в m_7856_() до создания виджетов. */
    protected void applyScale() {
        Window w = Minecraft.m_91087_().m_91268_();
        int gw = w.m_85445_(), gh = w.m_85446_();
        // Дизайн-размер целиком вписывается в окно; масштаб ограничен диапазоном 0.4..4.
        uiScale = Math.max(0.4f, Math.min(4f,
            Math.min(gh / DESIGN_H, gw / DESIGN_W)));
        f_96543_ = (int) Math.ceil(gw / uiScale);
        f_96544_ = (int) Math.ceil(gh / uiScale);
    }

    /** Коэффициент дизайн-координаты → координата GUI окна. */
    public float uiScale() { return uiScale; }

    /**
     * Scissor в дизайн-координатах: переводит их в координаты GUI окна
     * с учётом {@code uiScale} текущего экрана.
     */
    public static void scissor(GuiGraphics g, int x1, int y1, int x2, int y2) {
        float k = Minecraft.m_91087_().f_91080_ instanceof CsScaledScreen s ? s.uiScale : 1f;
        g.m_280588_((int) Math.floor(x1 * k), (int) Math.floor(y1 * k),
            (int) Math.ceil(x2 * k), (int) Math.ceil(y2 * k));
    }
}
