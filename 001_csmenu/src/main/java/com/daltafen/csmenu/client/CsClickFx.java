package com.daltafen.csmenu.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Game-wide click feel for NON-csmenu GUIs (other mod/vanilla menus):
 *  1. the vanilla button click is replaced by the same csc_click as the CS menus;
 *  2. on press, a weak flash + a line shoot left/right from the cursor along
 *     the widget's bottom edge and fade out;
 *  3. on hover, the bottom edge lights up ease-out from the center outwards.
 * csmenu's own screens are left untouched.
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsClickFx {
    private CsClickFx() {}

    private static final long CLICK_MS = 380;
    private static final long HOVER_MS = 200;
    private static final int FLASH_ALPHA = 46;
    private static final int LINE_ALPHA = 230;
    private static final int HOVER_ALPHA = 150;
    /** Volume of the replacement click. */
    private static final float CLICK_SOUND_VOLUME = 0.8f;
    private static final ResourceLocation CLICK_ID =
            new ResourceLocation("csmenu", "ui.csc_click");

    private record Fx(Screen screen, int x, int y, int w, int h, double clickX, long start) {}

    private static final List<Fx> FX = new ArrayList<>();
    private static AbstractWidget hovered;
    private static long hoverStart;

    /** Own GUIs (they have their own click/hover) — plus null (no screen). */
    private static boolean isOwn(Screen s) {
        return s == null || s.getClass().getName().startsWith("com.daltafen.csmenu");
    }

    private static boolean usable(GuiEventListener l, double mx, double my) {
        return l instanceof AbstractWidget w && w.f_93624_ && w.f_93623_
                && !(w instanceof EditBox)
                && !(w instanceof AbstractSliderButton)
                && w.m_5953_(mx, my);
    }

    // ---- 1) click sound: replace vanilla UI-click with our file ----

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance s = event.getSound();
        if (s == null) return;
        ResourceLocation id = s.m_7904_();
        if (!"minecraft".equals(id.m_135827_()) || !"ui.button.click".equals(id.m_135815_())) return;

        Minecraft mc = Minecraft.m_91087_();
        if (isOwn(mc.f_91080_)) return; // our menu: CS-click with its own components
        if (mc.m_91106_().m_120384_(CLICK_ID) == null) return; // resource unavailable: do not silence
        event.setSound(SimpleSoundInstance.m_119755_(
                SoundEvent.m_262824_(CLICK_ID),
                1.0f, CLICK_SOUND_VOLUME));
    }

    // ---- 2) flash schedule ----

    @SubscribeEvent
    public static void onPressed(ScreenEvent.MouseButtonPressed.Post event) {
        if (event.getButton() != 0) return;
        Screen s = event.getScreen();
        if (isOwn(s)) return;
        double mx = event.getMouseX();
        double my = event.getMouseY();
        // first usable widget under the cursor gets the FX
        for (GuiEventListener l : s.m_6702_()) {
            if (usable(l, mx, my)) {
                AbstractWidget w = (AbstractWidget) l;
                FX.add(new Fx(s, w.m_252754_(), w.m_252907_(), w.m_5711_(), w.m_93694_(), mx,
                        System.currentTimeMillis()));
                if (FX.size() > 16) FX.remove(0);
                return;
            }
        }
    }

    // ---- 3) draw FX + hover glow ----

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (isOwn(screen)) return;
        long now = System.currentTimeMillis();
        GuiGraphics g = event.getGuiGraphics();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0f, 0.0f, 400.0f); // above widgets & labels

        // hover: first hoverable widget under the cursor
        AbstractWidget hw = null;
        for (GuiEventListener l : screen.m_6702_()) {
            if (usable(l, event.getMouseX(), event.getMouseY())) { hw = (AbstractWidget) l; break; }
        }
        if (hw != hovered) { hovered = hw; hoverStart = now; }
        if (hw != null) {
            float t = Math.min(1f, (now - hoverStart) / (float) HOVER_MS);
            float ease = 1f - (1f - t) * (1f - t); // ease-out: rushes out, settles
            double cx = hw.m_252754_() + hw.m_5711_() / 2.0;
            double half = (hw.m_5711_() / 2.0) * ease;
            g.m_280509_((int) Math.round(cx - half), hw.m_252907_() + hw.m_93694_() - 1,
                    (int) Math.round(cx + half), hw.m_252907_() + hw.m_93694_(), (HOVER_ALPHA << 24) | 0xFFFFFF);
        }

        // click waves — only in their own screen (maybe no longer open next frame)
        Screen current = Minecraft.m_91087_().f_91080_;
        Iterator<Fx> it = FX.iterator();
        while (it.hasNext()) {
            Fx f = it.next();
            if (f.screen() != current) { it.remove(); continue; }
            float t = (now - f.start()) / (float) CLICK_MS;
            if (t >= 1f) { it.remove(); continue; }
            if (f.screen() != screen) continue; // draw in own screen
            float ease = 1f - (1f - t) * (1f - t);
            int flash = (int) (FLASH_ALPHA * (1f - t));
            g.m_280509_(f.x(), f.y(), f.x() + f.w(), f.y() + f.h(), (flash << 24) | 0xFFFFFF);

            double cx = Math.max(f.x(), Math.min(f.x() + f.w(), f.clickX()));
            int left = (int) Math.round(cx - (cx - f.x()) * ease);
            int right = (int) Math.round(cx + (f.x() + f.w() - cx) * ease);
            int line = (int) (LINE_ALPHA * (1f - t));
            g.m_280509_(left, f.y() + f.h() - 1, right, f.y() + f.h(), (line << 24) | 0xFFFFFF);
            g.m_280509_(left, f.y(), right, f.y() + 1, ((line / 2) << 24) | 0xFFFFFF);
        }
        g.m_280168_().m_85849_();
    }
}
