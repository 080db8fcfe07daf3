/*
 * Client-to-server request, with no payload, for the leaderboard table. On the server thread,
 * CsLeaderboard sends it back to the player who asked.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsLeaderboard;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: Запрос таблицы лидеров.
 */
public class RequestLeaderboardPacket {

    public RequestLeaderboardPacket() {
    }

    /**
     * No payload: encode writes nothing and decode just builds a new instance.
     */
    public void encode(FriendlyByteBuf buf) {
    }

    public static RequestLeaderboardPacket decode(FriendlyByteBuf buf) {
        return new RequestLeaderboardPacket();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsLeaderboard.sendTo(sender);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
