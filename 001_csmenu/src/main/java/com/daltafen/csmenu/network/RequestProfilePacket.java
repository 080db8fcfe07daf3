/*
 * Client-to-server request for one player's profile by UUID. The UUID may be the sender's own or
 * another player's. On the server thread, CsProfileStore sends that profile back to the requester.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsProfileStore;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: запрос профиля игрока (своего или чужого).
 */
public class RequestProfilePacket {

    /**
     * The target player, which is not necessarily the sender.
     */
    private final UUID id;

    public RequestProfilePacket(UUID id) {
        this.id = id;
    }

    public void encode(FriendlyByteBuf buf) {
        // encode and decode use a matching pair of UUID calls on the buffer.
        buf.m_130077_(id);
    }

    public static RequestProfilePacket decode(FriendlyByteBuf buf) {
        return new RequestProfilePacket(buf.m_130259_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                // The reply always goes to the sender, whatever id was requested.
                CsProfileStore.sendProfile(sender, id);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
