/*
 * Client-to-server request, with no payload, for the upgrader's price values. CsUpgradeService
 * sends them to the requesting player on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsUpgradeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: Запрос цен апгрейдера.
 */
public class RequestUpgradeDataPacket {

    public RequestUpgradeDataPacket() {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestUpgradeDataPacket decode(FriendlyByteBuf buf) {
        return new RequestUpgradeDataPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                // Only the values are sent. This request changes no state.
                CsUpgradeService.sendValues(sender);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
