/*
 * Sends each player's public Service Record level and medal, keyed by UUID, as either a whole map
 * or a set of updates, as the full flag says. encode flattens every CsServiceInfo into its level
 * and its medal id, with the medal limited to 64 on both ends. decode rebuilds the records, and
 * handle delivers the map to ClientPacketHandler.handlePlayerService on the client.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;
import com.daltafen.csmenu.data.CsServiceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C пакет: публичные данные Service Record игроков — полная карта
 * или точечные обновления.
 */
public class PlayerServicePacket {

    public final Map<UUID, CsServiceInfo> infos;
    public final boolean full;

    public PlayerServicePacket(Map<UUID, CsServiceInfo> infos, boolean full) {
        this.infos = infos;
        this.full = full;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(full);
        buf.m_130130_(infos.size());
        for (Map.Entry<UUID, CsServiceInfo> e : infos.entrySet()) {
            buf.m_130077_(e.getKey());
            buf.m_130130_(e.getValue().level());
            buf.m_130072_(e.getValue().medal(), 64);
        }
    }

    public static PlayerServicePacket decode(FriendlyByteBuf buf) {
        boolean full = buf.readBoolean();
        int n = buf.m_130242_();
        Map<UUID, CsServiceInfo> map = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates the put and constructor arguments left to right, so the UUID is read
            // first, then the level, then the medal, mirroring encode.
            map.put(buf.m_130259_(), new CsServiceInfo(buf.m_130242_(), buf.m_130136_(64)));
        }
        return new PlayerServicePacket(map, full);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handlePlayerService(this)));
        ctx.get().setPacketHandled(true);
    }
}
