/*
 * Sends clan tags, keyed by player UUID, to the client. The full flag marks the map as either a
 * full snapshot or a set of changes. handle hands the decoded packet to the client handler on the
 * main thread. encode writes the flag, the count and then each UUID and tag pair, and decode reads
 * them in that same order.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClanTagsPacket {

    public final Map<UUID, String> tags;
    /** true — полный снимок тегов; false — только изменения. */
    public final boolean full;

    public ClanTagsPacket(Map<UUID, String> tags, boolean full) {
        this.tags = tags;
        this.full = full;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(full);
        buf.m_130130_(tags.size());
        for (Map.Entry<UUID, String> e : tags.entrySet()) {
            buf.m_130077_(e.getKey());
            // The length limit 64 is passed here and again in decode, so the two calls must keep
            // the same value.
            buf.m_130072_(e.getValue(), 64);
        }
    }

    public static ClanTagsPacket decode(FriendlyByteBuf buf) {
        boolean full = buf.readBoolean();
        int n = buf.m_130242_();
        // Pairs are written in the sender map's iteration order and rebuilt into a HashMap, so
        // order is not preserved. A UUID that appears twice keeps the last tag read.
        Map<UUID, String> map = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            map.put(buf.m_130259_(), buf.m_130136_(64));
        }
        return new ClanTagsPacket(map, full);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleClanTags(this)));
        ctx.get().setPacketHandled(true);
    }
}
