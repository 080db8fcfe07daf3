/*
 * Shows a loading screen whose progress bar follows the first data sync (a positive
 * CsClientData.inventoryAt) and CsWarmup progress, capped by a time-based ceiling, and hands over
 * to the menu once the bar is full. Each frame, target() combines these inputs, the displayed
 * value eases towards it, and the background, logo, bar and status text are drawn with a fade-in
 * alpha. finish() records the static fadeOutStart before handing over. The two event handlers read
 * that shared timestamp to draw a fading overlay on later screens, and logging out clears it.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsMenuBackground;
import com.daltafen.csmenu.client.CsWarmup;
import com.daltafen.csmenu.client.changelog.CsChangelog;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Loading screen shown before the main menu; waits for the first data sync
 * and model warmup, then hands over to the menu with a fade-out.
 */
@Mod.EventBusSubscriber(
        modid = "csmenu",
        bus   = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public class CsLoadingScreen extends CsScaledScreen {

    /**
     * The bar cannot fill faster than this, and finish() waits this long unless the user skips.
     */
    private static final long MIN_MS     = 2600L;
    /**
     * After this much time, target() returns 1 whatever the sync or warmup state.
     */
    private static final long TIMEOUT_MS = 25000L;
    private static final long FADE_IN_MS = 450L;
    private static final long FADE_OUT_MS = 800L;

    private static final float DARK = 0.55f;

    /**
     * Zero means no fade-out is running; finish() sets it, and renderFadeOverlay or a logout
     * resets it.
     */
    private static long fadeOutStart = 0L;

    private final CsMainMenuScreen menu;
    private final long openedAt = System.currentTimeMillis();
    /**
     * Last frame time in nanoseconds, used to derive the frame delta for smoothing.
     */
    private long lastNs = System.nanoTime();
    /**
     * Displayed progress in 0..1; it only ever rises towards target().
     */
    private float shown = 0f;
    private boolean skip, leaving;

    public CsLoadingScreen(CsMainMenuScreen menu) {
        super(Component.m_237113_("CSC"));
        this.menu = menu;
    }

    @Override
    protected void m_7856_() {
        applyScale();
    }

    @Override public boolean m_7043_() { return false; }
    @Override public boolean m_6913_()  { return false; }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Any of these four key codes sets skip, which makes target() return 1; the key is
        // consumed.
        if (key == 256 || key == 32 || key == 257 || key == 335) {
            skip = true;
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    /**
     * Clamps t to 0..1, then applies t*t*(3-2t); for example 0.25 gives 0.15625, and 0.5 gives
     * 0.5.
     */
    private static float ease(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    private boolean dataReady() {
        return CsClientData.inventoryAt > 0L;
    }

    /**
     * For example, at 1300 ms with data ready and warmup 0.5: t = 0.08+0.27+0.31 = 0.66, byTime =
     * 0.05+0.95*0.5 = 0.525, so 0.525 is returned. A skip or the timeout overrides both values.
     */
    private float target(long elapsed) {
        float warm = CsWarmup.progress();
        float t = 0.08f
                + (dataReady() ? 0.27f : 0f)
                + 0.62f * warm;
        // Once both steps are done, t is set to exactly 1, because the three terms only add up to
        // 0.97.
        if (dataReady() && warm >= 1f) t = 1f;

        float byTime = 0.05f + 0.95f * Math.min(1f, elapsed / (float) MIN_MS);
        if (skip || elapsed > TIMEOUT_MS) return 1f;
        return Math.min(t, byTime);
    }

    private String status() {
        if (!dataReady()) return CsLang.t("ld.sync");
        if (CsWarmup.progress() < 1f) return CsLang.t("ld.models");
        return CsLang.t("ld.ready");
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        // dt is capped at 0.1 s so that a long stall between frames cannot jump the bar.
        float dt = Math.min(0.1f, (now - lastNs) / 1_000_000_000f);
        lastNs = now;

        long elapsed = System.currentTimeMillis() - openedAt;
        float tg = target(elapsed);
        if (shown < tg) {
            // Closes a fraction dt*4 of the remaining gap, with at least dt*0.06 per second, and
            // never passes tg. For example, with shown 0.5, tg 1 and dt 0.05, it moves to 0.6.
            shown = Math.min(tg,
                    shown + Math.max((tg - shown) * Math.min(1f, dt * 4f), dt * 0.06f));
        }

        // Fade-in alpha for every layer, going from 0 to 1 over FADE_IN_MS.
        float fin = ease(elapsed / (float) FADE_IN_MS);

        // Menu background with a dark gradient on top; flat fill if unavailable.
        if (CsMenuBackground.draw(gfx, this.f_96543_, this.f_96544_, 0, 0, CsClientData.myPano, fin)) {
            gfx.m_280024_(0, 0, this.f_96543_, this.f_96544_, blk(40, fin), blk(112, fin));
        } else {
            gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF0A0A0C);
        }
        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, blk(140, fin));

        float cx = this.f_96543_ / 2f;
        float cy = this.f_96544_ * 0.42f;

        drawBrand(gfx, cx, cy, 1f, fin);

        // --- progress bar ---
        int bw = 280;
        int bx = (int) (cx - bw / 2f);
        int by = (int) (cy + 64);
        // Width of the filled part: 280 * shown, so 0.5 gives 140 px.
        int fill = (int) (bw * shown);

        gfx.m_280509_(bx, by, bx + bw, by + 2, argb(51, fin));
        if (fill > 0) {
            gfx.m_280509_(bx - 1, by - 2, bx + fill + 1, by + 4, argb(22, fin));
            gfx.m_280509_(bx, by, bx + fill, by + 2, argb(255, fin));

            // A 28 px highlight sweeps across the filled part once every 1400 ms, clipped to the
            // bar's ends.
            float ph = (elapsed % 1400L) / 1400f;
            int sx = bx + (int) (fill * ph) - 14;
            int s0 = Math.max(bx, sx);
            int s1 = Math.min(bx + fill, sx + 28);
            if (s1 > s0) gfx.m_280509_(s0, by - 1, s1, by + 3, argb(85, fin));
        }

        // --- status line ---
        String statusText = status();
        gfx.m_280056_(this.f_96547_, statusText,
                bx, by + 10, argb(160, fin), false);
        String pct = (int) (shown * 100f) + "%";
        gfx.m_280056_(this.f_96547_, pct,
                bx + bw - this.f_96547_.m_92895_(pct), by + 10, argb(224, fin), false);

        // The skip hint only appears after 7 seconds and disappears once leaving is set.
        if (elapsed > 7000L && !leaving) {
            String hint = CsLang.t("ld.skip");
            gfx.m_280056_(this.f_96547_, hint,
                    (int) (cx - this.f_96547_.m_92895_(hint) / 2f),
                    this.f_96544_ - 26, argb(96, fin), false);
        }

        // The leaving flag makes sure finish() runs only once, even though rendering continues.
        if (!leaving && shown >= 0.995f && (elapsed >= MIN_MS || skip)) {
            finish();
        }
    }

    /** Draws the "C S C" logo with a divider and subtitle, scaled by {@code scale} around (cx, cy). */
    static void drawBrand(GuiGraphics gfx, float cx, float cy, float scale, float alpha) {
        // Skips all pose work when the logo would be invisible.
        if (alpha <= 0.003f) return;
        Font font = Minecraft.m_91087_().f_91062_;

        PoseStack pose = gfx.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx, cy, 0);
        pose.m_85841_(scale, scale, 1);

        // Plain white logo.
        Component logo = Component.m_237113_("C S C").m_130940_(ChatFormatting.BOLD);
        float big = 6f;
        pose.m_85836_();
        pose.m_85841_(big, big, 1f);
        // The x offset is in the 6x-scaled space, so half the text width centres the logo on cx.
        gfx.m_280614_(font, logo, -font.m_92852_(logo) / 2, -4, argb(255, alpha), false);
        // Each push of the pose is matched by a pop, so the caller's transform is left unchanged.
        pose.m_85849_();

        int lw = 120;
        gfx.m_280509_(-lw / 2, 38, lw / 2, 39, argb(85, alpha));

        String sub = "COUNTER STRIKE COOPERATIONS";
        gfx.m_280056_(font, sub,
                -font.m_92895_(sub) / 2, 46, argb(144, alpha), false);

        pose.m_85849_();
    }

    /**
     * Returns white with its alpha scaled by fade and clamped; argb(160, 0.5) gives alpha 80,
     * which is 0x50FFFFFF.
     */
    private static int argb(int baseAlpha, float fade) {
        int a = Math.max(0, Math.min(255, (int) (baseAlpha * fade)));
        return (a << 24) | 0xFFFFFF;
    }

    /**
     * Same alpha scaling as argb, but the colour is black.
     */
    private static int blk(int baseAlpha, float fade) {
        return Math.max(0, Math.min(255, (int) (baseAlpha * fade))) << 24;
    }

    private void finish() {
        leaving = true;
        Minecraft mc = Minecraft.m_91087_();
        // Set before the menu takes over, so that the menu's first rendered frame already draws
        // the overlay.
        fadeOutStart = System.currentTimeMillis();
        mc.m_91152_(menu);
        CsChangelog.showIfNew(menu);
    }

    /** Fades the dim layer and logo out after leaving the loading screen. */
    public static void renderFadeOverlay(GuiGraphics gfx) {
        if (fadeOutStart == 0L) return;
        // For example, 400 ms into the fade gives t = 0.5 and an alpha of 1 - 0.5 = 0.5.
        float t = (System.currentTimeMillis() - fadeOutStart) / (float) FADE_OUT_MS;
        // Resetting here ends the fade, so later calls return at once.
        if (t >= 1f) { fadeOutStart = 0L; return; }
        float alpha = 1f - ease(t);
        Minecraft mc = Minecraft.m_91087_();
        int guiWidth = mc.m_91268_().m_85445_();
        int guiHeight = mc.m_91268_().m_85446_();
        // Match the current screen's UI scale.
        float scale = mc.f_91080_ instanceof CsScaledScreen s ? s.uiScale() : 1f;
        gfx.m_280168_().m_85836_();
        // Draw above everything else.
        gfx.m_280168_().m_252880_(0, 0, 900f);
        // At full alpha this gives 140, the same as the dim layer drawn by the loading screen, so
        // the handover does not flicker.
        int dark = Math.max(0, Math.min(255, (int) (140.25f * alpha))) << 24;
        gfx.m_280509_(0, 0, guiWidth, guiHeight, dark);
        drawBrand(gfx, guiWidth / 2f, guiHeight * 0.42f, scale, alpha);
        gfx.m_280168_().m_85849_();
    }

    /** Draws the fade overlay on top of the screen that replaced the loading screen. */
    @SubscribeEvent
    public static void onRenderPost(ScreenEvent.Render.Post e) {
        if (fadeOutStart == 0L) return;
        // Avoids drawing the overlay on top of the loading screen itself.
        if (e.getScreen() instanceof CsLoadingScreen) return;
        renderFadeOverlay(e.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onClose(ClientPlayerNetworkEvent.LoggingOut e) {
        // Stops a leftover fade from showing on the next screens after a logout.
        fadeOutStart = 0L;
    }
}
