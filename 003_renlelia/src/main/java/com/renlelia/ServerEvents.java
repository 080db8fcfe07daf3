/*
 * On each player login, reads that player's stored crosshair config from CrosshairSavedData (keyed
 * by m_20148_()) and sends it only to that client as a SyncCrosshairPacket; when none is stored, a
 * packet with a false flag and null tag is sent instead.
 */
package com.renlelia;

import com.renlelia.config.CrosshairConfig;
import com.renlelia.data.CrosshairSavedData;
import com.renlelia.net.Net;
import com.renlelia.net.SyncCrosshairPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "renlelia")
public class ServerEvents {

    /** Push the stored crosshair to a freshly logged-in client. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer logins with a non-null m_20194_() go on; any other entity returns
        // without sending anything.
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.m_20194_() == null) return;

        CrosshairSavedData data = CrosshairSavedData.get(sp.m_20194_());
        CrosshairConfig cfg = data.get(sp.m_20148_());

        SyncCrosshairPacket msg = (cfg == null)
                ? new SyncCrosshairPacket(false, null)
                : new SyncCrosshairPacket(true, cfg.toTag());

        Net.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), msg);
    }
}
