/*
 * Client-to-server request to pick a music kit for a slot. The decoded slot and kit id are passed,
 * with the sending player, to CsMusicKits.select on the main server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsMusicKits;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class EquipMusicKitPacket {

    private final int slot;
    private final String kitId;

    public EquipMusicKitPacket(int slot, String kitId) {
        this.slot = slot;
        this.kitId = kitId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(slot);
        // The kit id is written with a limit of 64, and decode reads it with the same 64, so the
        // two values must stay equal.
        buf.m_130072_(kitId, 64);
    }

    public static EquipMusicKitPacket decode(FriendlyByteBuf buf) {
        int slot = buf.m_130242_();
        return new EquipMusicKitPacket(slot, buf.m_130136_(64));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // When no player sent the packet, nothing is selected.
            if (sender != null) {
                CsMusicKits.select(sender, slot, kitId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
