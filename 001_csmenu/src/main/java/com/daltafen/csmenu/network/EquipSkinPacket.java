/*
 * Carries a gun id and a skin id from client to server. decode rebuilds the pair in the order
 * encode wrote it, and handle passes it to CsPlayerData.equip for the sending player.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsPlayerData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: экипировать скин для оружия.
 */
public class EquipSkinPacket {

    private final String gunId;
    private final String skinId;

    public EquipSkinPacket(String gunId, String skinId) {
        this.gunId = gunId;
        this.skinId = skinId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(gunId);
        buf.m_130070_(skinId);
    }

    public static EquipSkinPacket decode(FriendlyByteBuf buf) {
        String gun = buf.m_130277_();
        String skin = buf.m_130277_();
        return new EquipSkinPacket(gun, skin);
    }

    /**
     * enqueueWork queues the equip call so it runs on the main server thread. A null sender means
     * no player is attached to the packet, so nothing is equipped.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsPlayerData.equip(sender, gunId, skinId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
