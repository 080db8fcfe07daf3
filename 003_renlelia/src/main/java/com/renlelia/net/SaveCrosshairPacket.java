/*
 * Carries a crosshair config as a tag from client to server. The handler parses it with
 * CrosshairConfig.fromTag and stores the result in the server's CrosshairSavedData, keyed by the
 * sender's m_20148_ value.
 */
package com.renlelia.net;

import com.renlelia.config.CrosshairConfig;
import com.renlelia.data.CrosshairSavedData;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SaveCrosshairPacket {
    private final CompoundTag tag;

    public SaveCrosshairPacket(CompoundTag tag) {
        this.tag = tag;
    }

    public static void encode(SaveCrosshairPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.tag);
    }

    public static SaveCrosshairPacket decode(FriendlyByteBuf buf) {
        CompoundTag t = buf.m_130260_();
        // A null tag read from the buffer becomes an empty tag, so fromTag never receives null.
        return new SaveCrosshairPacket(t == null ? new CompoundTag() : t);
    }

    public static void handle(SaveCrosshairPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Storing is queued onto the main thread, and the packet is marked handled right away
        // rather than after the queued work finishes.
        c.enqueueWork(() -> {
            ServerPlayer sender = c.getSender();
            // Packets with no sender, or whose sender's m_20194_ is null, are dropped without
            // storing anything.
            if (sender == null || sender.m_20194_() == null) return;
            CrosshairConfig cfg = CrosshairConfig.fromTag(msg.tag);
            CrosshairSavedData.get(sender.m_20194_()).put(sender.m_20148_(), cfg);
        });
        c.setPacketHandled(true);
    }
}
