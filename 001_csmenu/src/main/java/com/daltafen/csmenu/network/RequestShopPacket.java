/*
 * Client-to-server request, with no payload, for shop data. The server answers through CsShop.send
 * on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsShop;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: Запрос магазина.
 */
public class RequestShopPacket {

    public RequestShopPacket() {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestShopPacket decode(FriendlyByteBuf buf) {
        return new RequestShopPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                // Calls the shop's send with the same "" and true arguments that
                // RequestCasesPacket passes to the case vault.
                CsShop.send(sender, "", true);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
