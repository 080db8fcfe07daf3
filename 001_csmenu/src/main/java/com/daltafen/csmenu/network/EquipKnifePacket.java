/*
 * Client-to-server request to equip a knife. The knife id and a side value are sent to the server,
 * where the handler passes them, with the sending player, to CsKnifeData.equip on the main thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsKnifeData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class EquipKnifePacket {

    private final String knifeId;
    private final int side;

    public EquipKnifePacket(String knifeId, int side) {
        this.knifeId = knifeId;
        this.side = side;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(knifeId);
        // side travels as a single byte, so only its low 8 bits reach the server. readByte
        // sign-extends that byte, so 200 arrives as -56, and only values from -128 to 127 arrive
        // unchanged.
        buf.writeByte(side);
    }

    public static EquipKnifePacket decode(FriendlyByteBuf buf) {
        String id = buf.m_130277_();
        return new EquipKnifePacket(id, buf.readByte());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // getSender is null when no player connection sent the packet, and in that case the
            // request is dropped.
            if (sender != null) {
                CsKnifeData.equip(sender, knifeId, side);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
