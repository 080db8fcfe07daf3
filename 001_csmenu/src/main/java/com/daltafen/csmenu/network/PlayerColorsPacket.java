/*
 * Sends player colours keyed by UUID to the client, either as a complete snapshot or as a partial
 * update, as the full flag says. The flag goes first, then the entry count, then each UUID with
 * its colour value. handle passes the decoded map to ClientPacketHandler.handlePlayerColors on the
 * client thread.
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

/**
 * S2C пакет: цвета игроков (UUID → RGB).
 */
public class PlayerColorsPacket {

    public final Map<UUID, Integer> colors;
    /** true — полный снимок, false — частичное обновление. */
    public final boolean full;

    public PlayerColorsPacket(Map<UUID, Integer> colors, boolean full) {
        this.colors = colors;
        this.full = full;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(full);
        buf.m_130130_(colors.size());
        for (Map.Entry<UUID, Integer> e : colors.entrySet()) {
            buf.m_130077_(e.getKey());
            buf.m_130130_(e.getValue());
        }
    }

    public static PlayerColorsPacket decode(FriendlyByteBuf buf) {
        boolean full = buf.readBoolean();
        int n = buf.m_130242_();
        // A HashMap is used, so the order of entries is not kept. n only sizes the map, and if a
        // UUID repeats in the stream, the last value read wins.
        Map<UUID, Integer> map = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            map.put(buf.m_130259_(), buf.m_130242_());
        }
        return new PlayerColorsPacket(map, full);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handlePlayerColors(this)));
        ctx.get().setPacketHandled(true);
    }
}
