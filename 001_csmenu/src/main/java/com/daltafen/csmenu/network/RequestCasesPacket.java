/*
 * Client-to-server request, with no payload, for the player's case data. The server replies
 * through CsCaseVault.send on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsCaseVault;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: Запрос кейсов.
 */
public class RequestCasesPacket {

    public RequestCasesPacket() {
    }

    /**
     * No fields, so nothing is written, and decode builds a new empty instance.
     */
    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestCasesPacket decode(FriendlyByteBuf buf) {
        return new RequestCasesPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                // The fixed arguments "" and true are the ones this request always passes.
                CsCaseVault.send(sender, "", true);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
