package com.renlelia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Captures the player-rotation → camera-rotation delta every frame so the
 * crosshair can follow camera recoil.
 */
@Mod.EventBusSubscriber(modid = "renlelia", value = Dist.CLIENT)
public final class RecoilTracker {
    /** Latest player pitch/yaw minus the applied camera angles (degrees). */
    public static volatile float pitchDiff;
    public static volatile float yawDiff;

    private RecoilTracker() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCamera(ViewportEvent.ComputeCameraAngles e) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) {
            pitchDiff = 0;
            yawDiff = 0;
            return;
        }
        float pt = (float) e.getPartialTick();
        float dp = p.m_5686_(pt) - e.getPitch();
        float dy = Mth.m_14177_(p.m_5675_(pt) - e.getYaw());
        // Treat tiny deltas as exactly zero.
        pitchDiff = Math.abs(dp) < 0.0005f ? 0 : dp;
        yawDiff = Math.abs(dy) < 0.0005f ? 0 : dy;
    }
}
