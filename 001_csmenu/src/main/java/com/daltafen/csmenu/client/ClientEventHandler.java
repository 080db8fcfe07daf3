package com.daltafen.csmenu.client;

import com.daltafen.csmenu.client.screen.CsLoadingScreen;
import com.daltafen.csmenu.client.screen.CsMainMenuScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Opens the menu on join (after the world fully loads) and on key. Client-only. */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientEventHandler {

    private static boolean pendingOpen = false;
    private static int waitTicks = 0;
    private static int totalTicks = 0;

    @SubscribeEvent
    public static void onJoin(ClientPlayerNetworkEvent.LoggingIn event) {
        pendingOpen = true;
        // Force a fresh inventory fetch on every join.
        CsClientData.inventoryAt = 0L;
        waitTicks = 0;
        totalTicks = 0;
    }

    @SubscribeEvent
    public static void onLeave(ClientPlayerNetworkEvent.LoggingOut event) {
        pendingOpen = false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        if (pendingOpen) {
            totalTicks++;
            if (totalTicks > 20 * 60) { // give up after a minute
                pendingOpen = false;
            } else if (mc.f_91074_ != null && mc.f_91073_ != null) {
                if (mc.f_91080_ == null) {
                    waitTicks++;
                    if (waitTicks >= 10) { // ~0.5s after the world is ready
                        pendingOpen = false;
                        // Show the loading splash first, then hand off to the menu.
                        mc.m_91152_(new CsLoadingScreen(new CsMainMenuScreen()));
                    }
                } else if (mc.f_91080_ instanceof ReceivingLevelScreen) {
                    waitTicks = 0;
                } // world data still loading → restart the delay
            }
        }

        while (CsMenuKeybinds.OPEN_MENU.m_90859_()) {
            if (mc.f_91074_ != null && mc.f_91080_ == null) {
                mc.m_91152_(new CsMainMenuScreen());
            }
        }
    }
}
