/*
 * Scales whole screens that implement CsScaledScreen by taking over Forge's render and mouse
 * events. Each handler reads the screen's uiScale; at exactly 1 it returns and the default
 * handling runs. Otherwise it cancels the event and calls the screen itself: drawing runs under a
 * transform scaled by s, and mouse positions are divided by s so clicks land on what was drawn.
 */
package com.daltafen.csmenu.client;

import com.daltafen.csmenu.client.screen.CsLoadingScreen;
import com.daltafen.csmenu.client.screen.CsScaledScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Скейлит экран ЦЕЛИКОМ — и каждый его слайдер, тогле, текст, модалку — без
 * переписывания отдельных экранов.
 *
 * <p>Для {@link CsScaledScreen} (все наши экраны) мы сами рисуем — и преобразуем
 * мышь — умножая всё на {@code uiScale()}. Один умножитель, одна точка истины.</p>
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsScaleEvents {

    private CsScaleEvents() {
    }

    /**
     * Any other screen gets 1, which every handler treats as "leave the default handling alone".
     */
    private static float scaleOf(Object screen) {
        return screen instanceof CsScaledScreen s ? s.uiScale() : 1f;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre e) {
        float s = scaleOf(e.getScreen());
        // Only an exact 1 is skipped; any other value, even 1.0001, takes over drawing.
        if (s == 1f) return;

        e.setCanceled(true); // будем рисовать сами
        GuiGraphics g = e.getGuiGraphics();
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(s, s, 1f);
        // The cursor is divided to match the scaled drawing: with s = 1.5, a cursor at x = 300
        // reaches the screen as 200. The int cast truncates.
        e.getScreen().m_88315_(g,
                (int) (e.getMouseX() / s), (int) (e.getMouseY() / s),
                e.getPartialTick());
        g.m_280168_().m_85849_();

        // плавные переходы — поверх масштабируемого экрана
        CsLoadingScreen.renderFadeOverlay(g);
        // окно конца матча рисуется поверх всего (см. CsMatchEndOverlay)
        CsMatchEndOverlay.renderOverScaledScreen(g);
    }

    @SubscribeEvent
    public static void onPressed(ScreenEvent.MouseButtonPressed.Pre e) {
        float s = scaleOf(e.getScreen());
        if (s == 1f) return;
        // Cancelling stops the unscaled default dispatch, so the screen receives each click once,
        // in scaled coordinates.
        e.setCanceled(true);
        e.getScreen().m_6375_(e.getMouseX() / s, e.getMouseY() / s, e.getButton());
    }

    @SubscribeEvent
    public static void onReleased(ScreenEvent.MouseButtonReleased.Pre e) {
        float s = scaleOf(e.getScreen());
        if (s == 1f) return;
        e.setCanceled(true);
        e.getScreen().m_6348_(e.getMouseX() / s, e.getMouseY() / s, e.getButton());
    }

    @SubscribeEvent
    public static void onDragged(ScreenEvent.MouseDragged.Pre e) {
        float s = scaleOf(e.getScreen());
        if (s == 1f) return;
        e.setCanceled(true);
        // Drag deltas are divided too, so a 30-pixel drag at s = 1.5 moves widgets by 20 units.
        e.getScreen().m_7979_(e.getMouseX() / s, e.getMouseY() / s,
                e.getMouseButton(), e.getDragX() / s, e.getDragY() / s);
    }

    @SubscribeEvent
    public static void onScrolled(ScreenEvent.MouseScrolled.Pre e) {
        float s = scaleOf(e.getScreen());
        if (s == 1f) return;
        e.setCanceled(true);
        // The scroll delta is passed unchanged because it counts wheel steps, not a position.
        e.getScreen().m_6050_(e.getMouseX() / s, e.getMouseY() / s, e.getScrollDelta());
    }
}
