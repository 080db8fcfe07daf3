package com.daltafen.csmenu.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Оформление меню паузы (Esc в мире): слева затемняющий градиент, который
 * сходит на нет к правой границе, и крупная надпись «CSC» с чертой под ней.
 * Только отрисовка, кнопки не трогаются.
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsPauseDecor {

    private static final float SCRIM_WIDTH = 0.46f;
    private static final float SCRIM_MAX_ALPHA = 0.80f;

    private CsPauseDecor() {}

    @SubscribeEvent
    public static void onRenderPre(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof PauseScreen)) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = event.getScreen().f_96543_;
        int h = event.getScreen().f_96544_;
        int span = Math.max(1, (int) (w * SCRIM_WIDTH));
        for (int x = 0; x < span; x += 2) {
            float t = (float) x / span; // 0 у левого края -> 1 у правой границы градиента
            int a = (int) (SCRIM_MAX_ALPHA * 255 * Math.pow(1 - t, 1.7));
            if (a <= 0) break;
            g.m_280509_(x, 0, x + 2, h, a << 24 | 0x08090B);
        }
    }

    @SubscribeEvent
    public static void onRenderPost(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof PauseScreen)) return;
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        GuiGraphics g = event.getGuiGraphics();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(40, 34, 300); // позиция логотипа, поверх остального
        int x = 0;
        g.m_280168_().m_85841_(2f, 2f, 1f); // двойной размер
        for (char c : "CSC".toCharArray()) {
            Component letter = Component.m_237113_(String.valueOf(c)).m_130940_(ChatFormatting.BOLD);
            g.m_280614_(font, letter, x, 0, 0xFFFFFFFF, false);
            x += font.m_92852_(letter) + 4;
        }
        // Черта под буквами.
        g.m_280509_(0, 11, 14, 12, 0xFFFFFFFF);
        g.m_280168_().m_85849_();
    }
}
