/*
 * Shows an end-of-match card with the server's result and animates service XP from the old value
 * to the new one over the duration the server sends. start loads the packet into static state and
 * plays a rank sound. onTick works out elapsed progress on each client tick, plays level-up, tick
 * and settle sounds, and calls finish once progress reaches 1. render reads the same state and is
 * reached three ways: over the HUD, over ordinary screens, or through renderOverScaledScreen.
 * finish sends inventory and knife refresh requests, or parks them while the prize wheel is busy
 * so that releaseDeferred can run them later.
 */
package com.daltafen.csmenu.client;

import com.daltafen.csmenu.client.screen.CsMatchWheelScreen;
import com.daltafen.csmenu.client.screen.CsScaledScreen;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsServiceRules;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.MatchEndPacket;
import com.daltafen.csmenu.network.RequestInventoryPacket;
import com.daltafen.csmenu.network.RequestKnivesPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Карточка конца матча: победа/поражение, очки ранга старые → новые (с названиями званий),
 * уровень службы и полоса опыта от старого к новому значению. Показывается столько, сколько
 * прислал сервер, поверх HUD и поверх экранов. Колесо призов (CsMatchWheelScreen) ждёт её;
 * что карточка откладывает, пока колесо в очереди, выполняется в {@link #releaseDeferred()}.
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsMatchEndOverlay {

    /** Доля показа, за которую полоса опыта доезжает до нового значения. */
    private static final float XP_ANIM = 0.55f;
    /**
     * Card size in GUI pixels; render centres it horizontally and puts it a third of the way down
     * the window.
     */
    private static final int W = 260, H = 112;

    /**
     * The packet being shown. Null means no card, and every handler returns early on null.
     */
    private static MatchEndPacket data;
    /**
     * Wall-clock start in milliseconds, so progress is elapsed time divided by durationMs, not a
     * count of ticks.
     */
    private static long startedAt;
    private static int durationMs;
    /** Уровень, до которого уже доиграли звук повышения. */
    private static int shownLevel;
    /**
     * Highest tick-sound step already played. Steps come from min(f, 0.55) * 20, so a card plays
     * at most 11 tick sounds.
     */
    private static int lastTickStep;
    /**
     * Set once progress passes XP_ANIM. It stops the tick sounds and makes sure the settle sound
     * plays only once.
     */
    private static boolean settled;
    /**
     * Refresh waiting for the wheel. There is a single slot, so a later finish replaces an earlier
     * one.
     */
    private static Runnable deferred;

    private CsMatchEndOverlay() {
    }

    public static void start(MatchEndPacket p) {
        data = p;
        startedAt = System.currentTimeMillis();
        // The 1000 ms floor keeps a zero or tiny duration from dividing by zero or flashing the
        // card.
        durationMs = Math.max(1000, p.durationMs);
        // Starting from the old level means only whole levels crossed above it trigger the
        // level-up sound.
        shownLevel = p.oldLevel;
        lastTickStep = 0;
        settled = false;
        int oldIdx = CsKnifeCatalog.rankIndex(p.oldPoints), newIdx = CsKnifeCatalog.rankIndex(p.newPoints);
        SoundUtil.play(newIdx > oldIdx ? SoundUtil.EOM_RANK_UP : newIdx < oldIdx ? SoundUtil.EOM_RANK_DOWN : SoundUtil.EOM_RANK_SAME);
    }

    public static boolean active() {
        return data != null;
    }

    /** Колесо закрылось (или отменено): выполнить отложенное карточкой. */
    public static void releaseDeferred() {
        // The field is cleared before running the refresh, so a nested release cannot run the same
        // refresh twice.
        Runnable r = deferred;
        deferred = null;
        if (r != null) r.run();
    }

    /** Опыт, пройденный анимацией к моменту f (0..1): уровни × опыт на уровень + остаток. */
    private static float animatedXp(float f) {
        // Both ends are measured in fractional levels, so the bar and the level number animate
        // together across level boundaries.
        float from = data.oldLevel * 1f + data.oldXp / (float) CsServiceRules.XP_PER_LEVEL;
        float to = data.newLevel * 1f + data.newXp / (float) CsServiceRules.XP_PER_LEVEL;
        // Linear progress goes from 0 to 1 over the first 55% of the card's time and then stays at
        // 1.
        float k = Math.min(1f, f / XP_ANIM);
        // Quadratic ease-out: at f = 0.275, k is 0.5 and becomes 1 - 0.25 = 0.75, so three
        // quarters of the gain is shown at half the animation.
        k = 1f - (1f - k) * (1f - k);
        return from + (to - from) * k;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Checking for the END phase makes this run once per tick, not twice.
        if (event.phase != TickEvent.Phase.END || data == null) return;
        float f = (System.currentTimeMillis() - startedAt) / (float) durationMs;
        float xp = animatedXp(f);
        // Truncating gives the whole level. If several levels are crossed in one tick, shownLevel
        // jumps and only one sound plays.
        if ((int) xp > shownLevel) {
            shownLevel = (int) xp;
            SoundUtil.play(SoundUtil.XP_LEVEL_UP);
        }
        int step = (int) (Math.min(f, XP_ANIM) * 20);
        // No tick sounds when newXp equals oldXp, as on a card with no XP change.
        if (!settled && step > lastTickStep && data.newXp != data.oldXp) {
            lastTickStep = step;
            SoundUtil.play(SoundUtil.XP_TICK, 0.3f);
        }
        if (!settled && f >= XP_ANIM) {
            settled = true;
            SoundUtil.play(SoundUtil.XP_SETTLE);
        }
        // Progress is not clamped here, so the first tick at or past 1 ends the card.
        if (f >= 1f) finish();
    }

    /** Конец показа: свежие данные меню; пока ждёт колесо — после него. */
    private static void finish() {
        // Clearing data first stops drawing and ticking at once.
        data = null;
        Runnable refresh = () -> {
            CsClientData.lastSync = System.currentTimeMillis();
            CsNetwork.CHANNEL.sendToServer(new RequestInventoryPacket());
            CsNetwork.CHANNEL.sendToServer(new RequestKnivesPacket());
        };
        // While the wheel screen is busy the requests wait. Otherwise they are sent immediately.
        if (CsMatchWheelScreen.busy()) deferred = refresh;
        else refresh.run();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Dropping the pending refresh too means nothing is sent after the connection closes.
        data = null;
        deferred = null;
    }

    /** Поверх HUD, когда экрана нет. */
    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post event) {
        // This path only draws when no screen is open. With a screen open, onScreen draws instead,
        // so the card is never drawn twice.
        if (Minecraft.m_91087_().f_91080_ == null) render(event.getGuiGraphics());
    }

    /** Поверх обычных экранов; масштабируемые (uiScale != 1) рисует CsScaleEvents через renderOverScaledScreen. */
    @SubscribeEvent
    public static void onScreen(ScreenEvent.Render.Post event) {
        // Scaled screens with uiScale other than 1 are skipped here and drawn through
        // renderOverScaledScreen.
        if (!(event.getScreen() instanceof CsScaledScreen s) || s.uiScale() == 1f) render(event.getGuiGraphics());
    }

    public static void renderOverScaledScreen(GuiGraphics g) {
        render(g);
    }

    private static void render(GuiGraphics g) {
        if (data == null) return;
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        float f = Math.min(1f, (System.currentTimeMillis() - startedAt) / (float) durationMs);
        int sw = mc.m_91268_().m_85445_(), sh = mc.m_91268_().m_85446_();
        int x = (sw - W) / 2, y = (sh - H) / 3;
        // The push and the z of 400 lift the card above whatever was drawn before. The pop at the
        // end restores the pose.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 400);
        g.m_280509_(x, y, x + W, y + H, 0xE0141619);
        g.m_280509_(x, y, x + W, y + 3, data.win ? 0xFF4CAF50 : 0xFFE53935);

        int oldIdx = CsKnifeCatalog.rankIndex(data.oldPoints), newIdx = CsKnifeCatalog.rankIndex(data.newPoints);
        // The bold headline appears only when the rank index changes. Equal ranks show just the
        // rank line.
        if (newIdx != oldIdx) {
            g.m_280653_(font, Component.m_237113_(CsLang.t(newIdx > oldIdx ? "eom.rankup" : "eom.rankdown"))
                    .m_130940_(ChatFormatting.BOLD), x + W / 2, y + 10, newIdx > oldIdx ? 0xFF7CFC8A : 0xFFFF7A7A);
        }
        g.m_280056_(font, CsLang.t("eom.rank", CsKnifeCatalog.rankName(oldIdx) + " \u2192 " + CsKnifeCatalog.rankName(newIdx)),
                x + 12, y + 26, 0xFFFFFFFF, false);
        // The sign is added by hand for gains: 250 → 310 shows "(+60)" and 310 → 290 shows
        // "(-20)".
        int diff = data.newPoints - data.oldPoints;
        g.m_280056_(font, CsLang.t("eom.points", data.oldPoints + " \u2192 " + data.newPoints + " (" + (diff >= 0 ? "+" : "") + diff + ")"),
                x + 12, y + 40, 0xFFB0B4BB, false);

        float xp = animatedXp(f);
        int level = Math.min(CsServiceRules.MAX_LEVEL, (int) xp);
        g.m_280056_(font, CsLang.t("eom.service", level), x + 12, y + 62, 0xFFFFFFFF, false);
        // Total XP gained across level changes. Math.max(0, …) keeps a net loss from showing as a
        // negative gain.
        int gained = (data.newLevel - data.oldLevel) * CsServiceRules.XP_PER_LEVEL + data.newXp - data.oldXp;
        g.m_280056_(font, CsLang.t("eom.xp", "+" + Math.max(0, gained)), x + 12, y + 76, 0xFFB0B4BB, false);
        int bx = x + 12, bw = W - 24, by = y + 92;
        g.m_280509_(bx, by, bx + bw, by + 5, 0xFF3A3D44);
        // The fill is the fractional part of the animated level, so it empties and refills each
        // time a level is crossed.
        g.m_280509_(bx, by, bx + Math.round(bw * (xp - (int) xp)), by + 5, 0xFFFFFFFF);
        // A bottom strip shrinks from the full width to nothing as the card's time runs out.
        g.m_280509_(x, y + H - 2, x + Math.round(W * (1f - f)), y + H, 0xFF6A6D74);
        g.m_280168_().m_85849_();
    }
}
