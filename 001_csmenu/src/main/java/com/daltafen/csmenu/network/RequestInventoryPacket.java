/*
 * Client-to-server request, with no payload, for the player's inventory data and personal service
 * record. CsBaseScreen sends it every 15 s while a menu screen is open. The server answers on its
 * own thread with two separate replies.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsPlayerData;
import com.daltafen.csmenu.server.CsService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: Запрос инвентаря (и личного Service Record).
 */
public class RequestInventoryPacket {

    public RequestInventoryPacket() {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestInventoryPacket decode(FriendlyByteBuf buf) {
        return new RequestInventoryPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsPlayerData.sendData(sender);
                // The service record is sent with an empty claimed id, so the client does not
                // treat this reply as a fresh medal.
                CsService.send(sender, "");
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
