/*
 * Client-to-server request, with no payload, for the player's knife data. CsBaseScreen sends it in
 * the same timed refresh as the inventory request. CsKnifeData answers on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsKnifeData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: Запрос ножей.
 */
public class RequestKnivesPacket {

    public RequestKnivesPacket() {
    }

    /**
     * Carries no data, so both encode and decode are trivial.
     */
    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestKnivesPacket decode(FriendlyByteBuf buf) {
        return new RequestKnivesPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsKnifeData.sendData(sender);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
