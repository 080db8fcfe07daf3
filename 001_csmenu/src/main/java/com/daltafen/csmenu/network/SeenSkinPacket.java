/*
 * Client-to-server message that marks one skin as seen by the sending player. An empty id
 * acknowledges the inventory badge instead. The id is capped at 128 characters and is passed to
 * CsPlayerData.markSeen on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsPlayerData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: отметить скин просмотренным ("" — подтвердить значок инвентаря).
 */
public class SeenSkinPacket {

    /**
     * Either a skin id or "". An empty id is valid here and is not a missing value.
     */
    private final String skinId;

    public SeenSkinPacket(String skinId) {
        this.skinId = skinId;
    }

    public void encode(FriendlyByteBuf buf) {
        // The 128-character limit matches ContractPacket's skin ids.
        buf.m_130072_(skinId, 128);
    }

    public static SeenSkinPacket decode(FriendlyByteBuf buf) {
        return new SeenSkinPacket(buf.m_130136_(128));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                // Any cleanup of the id is left to markSeen. This handler does not check it.
                CsPlayerData.markSeen(sender, skinId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
