/*
 * Ships a leaderboard snapshot to the client: a list of rows, then the receiving player's own
 * place and points. Each Row is written field by field. decode builds each Row from reads listed
 * in the same order as the record's components, relying on Java evaluating constructor arguments
 * left to right.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C пакет: снимок лидерборда → клиент.
 */
public class LeaderboardDataPacket {

    public final List<Row> rows;
    public final int myPlace;
    public final int myPoints;

    /**
     * One leaderboard entry. The tag is sent with a length limit of 64, and both encode and decode
     * use that limit.
     */
    public record Row(UUID id, String name, String tag, int points, boolean online, int color) {}

    public LeaderboardDataPacket(List<Row> rows, int myPlace, int myPoints) {
        this.rows = rows;
        this.myPlace = myPlace;
        this.myPoints = myPoints;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130077_(r.id());
            buf.m_130070_(r.name());
            buf.m_130072_(r.tag(), 64);
            buf.m_130130_(r.points());
            buf.writeBoolean(r.online());
            buf.m_130130_(r.color());
        }
        buf.m_130130_(myPlace);
        buf.m_130130_(myPoints);
    }

    public static LeaderboardDataPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Row> rows = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            rows.add(new Row(
                    buf.m_130259_(),
                    buf.m_130277_(),
                    buf.m_130136_(64),
                    buf.m_130242_(),
                    buf.readBoolean(),
                    buf.m_130242_()));
        }
        // Java evaluates these arguments left to right, so myPlace is read before myPoints,
        // matching the write order in encode.
        return new LeaderboardDataPacket(rows, buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleLeaderboard(this)));
        ctx.get().setPacketHandled(true);
    }
}
