package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsMatchEndOverlay;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.CsPrizeWheel;
import com.daltafen.csmenu.data.CsDollars;
import com.daltafen.csmenu.network.WheelPacket;

import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * The end-of-match prize wheel. A wheel sent by the server is queued and
 * opened once the match-end overlay is gone; it spins until the slice chosen
 * by the server stops under the pointer, then shows the payout.
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CsMatchWheelScreen extends CsScaledScreen {

    private static WheelPacket pending = null;
    private static long pendingAt = 0L;
    private static boolean open = false;

    /** Spin length. */
    private static final float SPIN_MS = 5200f;
    /** Pause after the screen opens before the spin starts. */
    private static final long START_DELAY_MS = 700L;

    public static void queue(WheelPacket packet) {
        pending = packet;
        pendingAt = System.currentTimeMillis();
    }

    /** True while the wheel is queued or on screen. */
    public static boolean busy() {
        return pending != null || open;
    }

    /**
     * Opens the queued wheel once the match-end overlay has closed and no
     * foreign screen is open; drops it on disconnect or when it has waited
     * longer than 20 seconds.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || pending == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) { pending = null; CsMatchEndOverlay.releaseDeferred(); return; }
        // Wait for the match-end overlay to close.
        if (CsMatchEndOverlay.active()) return;
        if (System.currentTimeMillis() - pendingAt > 20000L) {
            pending = null;          // queued for too long: drop the wheel
            CsMatchEndOverlay.releaseDeferred();
            return;
        }
        // Only open over our own screens or over no screen at all.
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof CsScaledScreen)) return;
        if (mc.f_91080_ instanceof CsMatchWheelScreen) return;
        WheelPacket packet = pending;
        pending = null;
        open = true; // claims the floor in the same tick so nothing slips in
        mc.m_91152_(new CsMatchWheelScreen(mc.f_91080_, packet));
    }

    private static final Random RANDOM = new Random();

    private final Screen parent;
    private final WheelPacket data;
    private final float finalRot;
    private long openedAt;
    private long finishedAt;
    private boolean skipped;
    private int lastSlice = -1;

    public CsMatchWheelScreen(Screen parent, WheelPacket data) {
        super(Component.m_237113_(CsLang.t(data.win ? "wheel.win" : "wheel.lose")));
        this.parent = parent;
        this.data = data;
        float slice = 360f / data.cents.length;
        // Random offset within the slice so the wheel doesn't always stop dead center.
        float jitter = (RANDOM.nextFloat() - 0.5f) * 0.7f;
        // Final rotation: a few whole turns plus the angle that brings slice
        // `index` under the pointer.
        finalRot = 360f * (5 + RANDOM.nextInt(2)) + 360f - (data.index + 0.5f + jitter) * slice;
    }

    @Override
    protected void m_7856_() {
        applyScale();
        if (openedAt == 0L) openedAt = System.currentTimeMillis();
    }

    private static float easeOut(float t) {
        t = Math.max(0.0f, Math.min(1.0f, t));
        float k = 1.0f - t;
        return 1.0f - k * k * k * k;
    }

    private float progress() {
        if (skipped) return 1.0f;
        return Math.max(0.0f, Math.min(1.0f, (System.currentTimeMillis() - openedAt - START_DELAY_MS) / SPIN_MS));
    }

    private boolean done() {
        return progress() >= 1.0f;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        // Dim whatever is underneath, fading in over the first moments.
        float fade = Math.min(1.0f, (now - openedAt) / 350f);
        g.m_280509_(0, 0, f_96543_, f_96544_, ((int) (216 * fade) << 24) | 0x0007080B);

        int accent = data.win ? 0xFFD84A : 0xE5484D;
        float prog = progress();
        float rot = finalRot * easeOut(prog);
        boolean fin = prog >= 1.0f;
        if (fin && finishedAt == 0L) {
            finishedAt = now;
            int cents = data.cents[data.index];
            if (cents >= 25) SoundUtil.play("csmenu:ui.wheel_win", 0.5f);
            else if (cents <= 0) SoundUtil.play("csmenu:ui.wheel_lose", 0.5f);
        }

        // Slice ticks while spinning, dropping in pitch as the wheel slows.
        float slice = 360f / data.cents.length;
        float ang = ((-rot % 360f) + 360f) % 360f;
        int s = (int) (ang / slice);
        if (!fin && s != lastSlice) {
            if (lastSlice >= 0) {
                float quiet = 1f - prog;
                SoundUtil.play("cs2lootbox:buttonclick", 0.15f, 0.9f + 0.2f * quiet);
            }
            lastSlice = s;
        }

        int cx = f_96543_ / 2;
        float radius = Math.min(f_96544_ * 0.24f, f_96543_ * 0.24f);
        int cy = (int) (f_96544_ * 0.47f);

        g.m_280168_().m_85836_();
        float zoom = 0.9f + 0.1f * fade;
        g.m_280168_().m_252880_(cx, cy, 0f);
        g.m_280168_().m_85841_(zoom, zoom, 1f);
        g.m_280168_().m_252880_(-cx, -cy, 0f);

        float pulse = fin ? (float) Math.sin((now - finishedAt) / 180.0) : 0f;
        CsPrizeWheel.draw(g, f_96547_, cx, cy, radius, data.cents, data.win, rot, fin ? data.index : -1,
                pulse, fin ? (now - finishedAt) / 300.0f : (now - openedAt) / 120.0f);

        g.m_280168_().m_85849_();

        // Headline above the wheel.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy - radius - 44f, 0f);
        g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        g.m_280653_(f_96547_,
                Component.m_237113_(CsLang.t(data.win ? "wheel.win" : "wheel.lose")).m_130940_(ChatFormatting.BOLD), 0, 0, 0xFF000000 | accent);
        g.m_280168_().m_85849_();

        int cents = data.cents[data.index];
        if (fin) {
            // Payout pops in and fades up once the wheel has stopped.
            float k = Math.min(1f, (now - finishedAt) / 350f);
            float pop = 1f + 0.25f * (1f - k) * (1f - k);
            String text = cents > 0 ? "+" + CsDollars.format(cents) : CsLang.t("wheel.nothing");
            int color = cents > 0 ? (0xFF000000 | (data.win ? 0xFFD84A : 0xF08A24)) : 0xFF9AA0AA;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy + radius + 34f, 0f);
            g.m_280168_().m_85841_(2.3f * pop, 2.3f * pop, 1f);
            g.m_280653_(f_96547_, Component.m_237113_(text).m_130940_(ChatFormatting.BOLD), 0, 0,
                    (color & 0x00FFFFFF) | ((int) (255 * k) << 24));
            g.m_280168_().m_85849_();
            g.m_280653_(f_96547_, Component.m_237113_(CsLang.t("wheel.balance") + ": " + CsDollars.format(CsClientData.balanceCents)),
                    cx, (int) (cy + radius + 62f), 0xFF8A8E96);
        }

        g.m_280653_(f_96547_, Component.m_237113_(CsLang.t(fin ? "wheel.close" : "wheel.skip")), cx, f_96544_ - 22, 0xFF808080);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void advance() {
        if (!done()) {
            skipped = true;
        } else if (System.currentTimeMillis() - finishedAt > 250L) {
            m_7379_();
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        advance();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER) {
            advance();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        open = false;
        Minecraft.m_91087_().m_91152_(parent);
        // Hand control back to the match-end overlay.
        CsMatchEndOverlay.releaseDeferred();
    }

    // Clears the open flag however the screen is left.
    @Override
    public void m_7861_() {
        open = false;
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
