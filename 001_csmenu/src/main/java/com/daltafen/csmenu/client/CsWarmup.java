package com.daltafen.csmenu.client;

import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.RequestInventoryPacket;
import com.daltafen.csmenu.network.RequestKnivesPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Пошаговый прогрев моделей после входа: порционно рисуем предметы за пределами экрана,
 * сначала превью пушек и скинов (по несколько за кадр), затем пушки в разных режимах
 * отображения (по одной за кадр).
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsWarmup {

    /** Тиков после входа, прежде чем начать прогрев. */
    private static final int START_DELAY_TICKS = 12;
    /** Сколько моделей (пушки + их скины) прогревать за кадр. */
    private static final int PER_FRAME = 2;

    /**
     * Items are taken from the end, so the last preview built is drawn first.
     */
    private static final List<ItemStack> queue = new ArrayList<>();
    /** Очередь пушек для прогрева в руке и других режимах — по одной за кадр. */
    private static final List<ItemStack> handQueue = new ArrayList<>();
    /** CS:22MC пушки для прогрева в руке (значения GunId). */
    private static final String[] CS22MC_GUNS = {"cs22mc:57", "cs22mc:deagle", "cs22mc:famas", "cs22mc:galilar", "cs22mc:m4a4"};
    /**
     * Zero means stage two has not started yet; build() resets it for each login.
     */
    private static long handStartNs;
    /** Размер исходной очереди GUI — для счётчика прогресса. */
    private static int guiTotal;
    /** Сколько пушек прогреваем рукой — для счётчика прогресса. */
    private static int handTotal;
    private static boolean active = false;
    private static boolean built = false;
    private static int delay = 0;

    private CsWarmup() {}

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Each login rebuilds both queues from scratch, so a reconnect warms everything again.
        queue.clear();
        handQueue.clear();
        built = false;
        active = true;
        delay = START_DELAY_TICKS;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        queue.clear();
        handQueue.clear();
        active = false;
        built = false;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Counting only in the END phase takes one unit off per tick, so the wait is
        // START_DELAY_TICKS ticks.
        if (event.phase == TickEvent.Phase.END && active && delay > 0) delay--;
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        // Стартуем после задержки.
        if (!active || delay > 0) return;

        // The queues are built and the requests sent on the first frame after the delay; drawing
        // starts on the next frame.
        if (!built) {
            built = true;
            build();
            CsClientData.lastSync = System.currentTimeMillis();
            CsNetwork.CHANNEL.sendToServer(new RequestKnivesPacket());
            // Инвентарь запрашиваем заранее, до первого открытия GUI.
            CsNetwork.CHANNEL.sendToServer(new RequestInventoryPacket());
            return;
        }

        // Этап 1: прогрев через GUI (дёшево).
        for (int i = 0; i < PER_FRAME && !queue.isEmpty(); i++) {
            ItemStack stack = queue.remove(queue.size() - 1);
            if (!stack.m_41619_()) {
                // Рисуем за пределами экрана, только чтобы прогреть модель.
                SkinModelRenderer.render(event.getGuiGraphics(), stack, -400, -400, 120f, 30f, -28f, 12f);
            }
        }
        // Stage two waits until every GUI preview has been drawn.
        if (!queue.isEmpty()) return;

        // Этап 2: пушки в руке и других режимах отображения — до завершения прогрева.
        if (handQueue.isEmpty()) {
            LogUtils.getLogger().info(
                    "[csmenu] прогрев: рука/рамка для {} предметов заняли {} мс", handTotal, (System.nanoTime() - handStartNs) / 1_000_000);
            active = false;
            return;
        }
        // Timing starts on the first stage-two frame and covers only that stage.
        if (handStartNs == 0) handStartNs = System.nanoTime();
        // Прогреваем по ОДНОЙ пушке за кадр, но сразу в четырёх режимах рендера.
        ItemStack stack = handQueue.remove(handQueue.size() - 1);
        // The stack is removed before these checks, so a skipped gun is never retried but still
        // counts toward progress.
        if (stack.m_41619_()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // A failure is logged and only this gun is lost; the next frame goes on with the rest.
        try {
            GuiGraphics g = event.getGuiGraphics();
            for (ItemDisplayContext ctx : new ItemDisplayContext[] {
                    ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    ItemDisplayContext.FIXED,
                    ItemDisplayContext.GUI}) {
                PoseStack pose = g.m_280168_();
                // Every push is paired with the pop below, so each display context starts from the
                // same pose.
                pose.m_85836_();
                pose.m_252880_(-1000f, -1000f, 100f);
                pose.m_85841_(16f, -16f, 16f);
                mc.m_91291_().m_269128_(stack, ctx, 0xF000F0,
                        OverlayTexture.f_118083_,
                        pose, g.m_280091_(), mc.f_91073_, 0);
                g.m_280262_();
                pose.m_85849_();
            }
        } catch (Throwable t) {
            LogUtils.getLogger().warn("[csmenu] прогрев руки не удался для {}: {}", stack, t.toString());
        }
    }

    /** Прогресс прогрева 0..1 (по числу ещё не прогретых предметов). */
    public static float progress() {
        // Example: 10 GUI items and 5 gun items with 6 left gives 1 - 6/15 = 0.6.
        if (!built) return 0f;
        int total = guiTotal + handTotal;
        // Once warmup finishes, or nothing was queued, progress reads as complete.
        if (!active || total <= 0) return 1f;
        int left = queue.size() + handQueue.size();
        return Math.max(0f, Math.min(1f, 1f - left / (float) total));
    }

    private static void build() {
        handStartNs = 0;
        for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
            queue.add(SkinStacks.preview(g, null));
            for (CsSkinCatalog.Skin s : g.skins()) {
                queue.add(SkinStacks.preview(g, s));
            }
        }
        // CS:22MC пушки — прогреваются в руке на втором этапе.
        Item gunItem = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("tacz", "modern_kinetic_gun"));
        // If that item is not registered, no guns are queued and stage two ends at once.
        if (gunItem != null) {
            for (String id : CS22MC_GUNS) {
                ItemStack st = new ItemStack(gunItem);
                st.m_41784_().m_128359_("GunId", id);
                handQueue.add(st);
            }
        }
        handTotal = handQueue.size();
        guiTotal = queue.size();
    }
}
