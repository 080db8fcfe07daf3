/*
 * Client-to-server request to change the sender's colour, where 0 means reset. The value is a
 * single int, written and read with the same buffer call pair that ContractPacket uses for its
 * count, and CsPlayerColorStore applies it on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsPlayerColorStore;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: сменить свой цвет (0 — сброс).
 */
public class SetPlayerColorPacket {

    /**
     * The colour as sent by the client. This class does no range check.
     */
    private final int color;

    public SetPlayerColorPacket(int color) {
        this.color = color;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(color);
    }

    public static SetPlayerColorPacket decode(FriendlyByteBuf buf) {
        // Must use the call that pairs with the write in encode, or the value is read wrongly.
        return new SetPlayerColorPacket(buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsPlayerColorStore.setByPlayer(sender, color);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
