/*
 * Plays a timed medal-award animation, then returns to the parent screen. Every effect is computed
 * on each render from the wall-clock time elapsed since start. That time drives the backdrop
 * alpha, the rotating rays, the title reveal, a one-shot spark burst and the spinning medal. A
 * timeout, a mouse click, or Enter, Space or Escape all close the screen through the same method,
 * which switches back to parent.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsServiceIcons;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.data.CsMedalCatalog;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The medal reward animation: the medal spins in over rotating light rays,
 * a burst of sparks marks its landing and the title fades in below. Closes
 * itself when the animation ends, or on any click or confirm key.
 */
public class CsMedalClaimScreen extends CsScaledScreen {

    /**
     * The animation timeline in milliseconds. The backdrop fades out over the last 400 ms before
     * TOTAL_MS, and the title fades in over the 300 ms after LAND_MS.
     */
    private static final long TOTAL_MS = 3400;
    private static final long LAND_MS = 1100;   // the medal lands here
    private final Screen parent;
    private final String medalId;
    private long start;
    /**
     * Set once the burst has fired, so the sound plays and the 44 sparks are created only once per
     * screen instance.
     */
    private boolean burst;

    private static final class Spark { float x, y, vx, vy; long born; int rgb; }
    private final List<Spark> sparks = new ArrayList<>();
    private final Random rnd = new Random();

    public CsMedalClaimScreen(Screen parent, String medalId) {
        super(Component.m_237113_(CsLang.t("svc.got")));
        this.parent = parent;
        this.medalId = medalId;
    }

    @Override
    protected void m_7856_() {
        applyScale();
        // Only the first init sets the start time, so a later init keeps the animation running
        // instead of restarting it.
        if (start == 0L) start = System.currentTimeMillis();
    }

    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any mouse button closes the screen and consumes the click.
        m_7379_();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        float t = now - start;
        // Once elapsed time reaches TOTAL_MS, the screen closes itself before drawing anything.
        if (t >= TOTAL_MS) {
            m_7379_();
            return;
        }
        CsMedalCatalog.Medal m = CsMedalCatalog.byId(medalId);
        // An unknown medal id falls back to white for the rays and sparks, and the title below is
        // skipped.
        int rgb = m != null ? m.color() & 0xFFFFFF : 0xFFFFFF;
        float cx = f_96543_ / 2.0f;
        float cy = f_96544_ / 2.0f - 20;

        // Backdrop fades in (and out near the end).
        float fadeIn = Math.min(1f, t / 300f);
        // Example: at t = 3200 the fade-out is (3400 - 3200) / 400 = 0.5, so with fade-in already
        // at 1 the backdrop alpha byte is int(230 * 0.5) = 115.
        float fadeOut = t > TOTAL_MS - 400 ? Math.max(0f, (TOTAL_MS - t) / 400f) : 1f;
        float a = fadeIn * fadeOut;
        g.m_280509_(0, 0, f_96543_, f_96544_, ((int) (230 * a) << 24) | 0x060608);

        // Rotating light rays behind the medal.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 10f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(t * 0.030f));
        // Ray alpha pulses between 70% and 100% of 46 times the backdrop alpha; at full alpha with
        // a sine of 1 it reaches 46.
        int ray = (int) (46 * a * (0.7f + 0.3f * (float) Math.sin(t / 260.0)));
        for (int i = 0; i < 12; i++) {
            g.m_280168_().m_85836_();
            // Twelve rays 30 degrees apart cover the full circle, and each push/pop pair keeps one
            // ray's rotation from adding to the next.
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(i * 30f));
            // The end colour has no alpha bits, so each ray fades from the pulsing alpha to fully
            // transparent along its length.
            g.m_280024_(-5, -260, 5, -40, (ray << 24) | rgb, rgb);
            g.m_280168_().m_85849_();
        }
        g.m_280168_().m_85849_();

        // The reward title resolves once the medal lands.
        float revealA = Math.max(0f, Math.min(1f, (t - LAND_MS) / 300f)) * fadeOut;
        if (revealA > 0.02f && m != null) {
            int ta = ((int) (255 * revealA)) << 24;
            g.m_280653_(f_96547_, Component.m_237113_(CsLang.t("svc.got")).m_130940_(ChatFormatting.BOLD),
                    (int) cx, (int) (cy + 140), 0xFFFFFF | ta);
            g.m_280653_(f_96547_, Component.m_237113_(CsLang.t("medal.service", m.year()) + " \u00b7 " + CsLang.t(m.colorKey())),
                    (int) cx, (int) (cy + 156), (rgb | ta));
        }

        // Spark burst just before the medal lands.
        if (!burst && t >= LAND_MS - 120) {
            // The burst fires 120 ms before the medal lands.
            burst = true;
            SoundUtil.play("csmenu:ui.contract_stamp", 0.8f);
            for (int i = 0; i < 44; i++) {
                Spark p = new Spark();
                double ang = rnd.nextDouble() * Math.PI * 2;
                float sp = 1.2f + rnd.nextFloat() * 3.8f;
                p.x = cx;
                p.y = cy;
                p.vx = (float) Math.cos(ang) * sp;
                // Subtracting 0.8 biases every spark's initial motion upward on screen.
                p.vy = (float) Math.sin(ang) * sp - 0.8f;
                p.born = now;
                // About one spark in three is white, and the rest take the medal colour.
                p.rgb = rnd.nextInt(3) == 0 ? 0xFFFFFF : rgb;
                sparks.add(p);
            }
        }
        for (Spark p : sparks) {
            float age = (now - p.born) / 1000f;
            // Sparks older than 1.4 s are skipped but stay in the list.
            if (age > 1.4f) continue;
            // Velocity is in pixels per 1/60 s, hence the factor of 60; the 70 * age² term pulls
            // sparks downward like gravity.
            float px = p.x + p.vx * age * 60f;
            float py = p.y + p.vy * age * 60f + 70f * age * age;
            int al = (int) (255 * Math.max(0f, 1f - age / 1.4f) * a);
            g.m_280509_(Math.round(px), Math.round(py), Math.round(px) + 2, Math.round(py) + 2, (al << 24) | p.rgb);
        }

        // The medal spins in with an ease-out, then wobbles gently once landed.
        float k = Math.min(1f, t / (float) LAND_MS);
        // Cubic ease-out: at k = 0.5, ease = 1 - 0.125 = 0.875, so 90 of the starting 720 degrees
        // of yaw remain.
        float ease = 1f - (1f - k) * (1f - k) * (1f - k);
        float yaw = (1f - ease) * 720f + (k >= 1f ? 8f * (float) Math.sin((t - LAND_MS) / 500.0) : 0f);
        float pitch = k >= 1f ? 4f * (float) Math.sin((t - LAND_MS) / 700.0) : 0f;
        // Size grows from 35% to the full 190 over the first 600 ms, and is then scaled by
        // backdrop alpha, but never below 20%.
        float size = 190f * (0.35f + 0.65f * Math.min(1f, t / 600f));
        CsServiceIcons.drawMedal3d(g, medalId, cx, cy, size * Math.max(0.2f, a), yaw, pitch);
    }
}
