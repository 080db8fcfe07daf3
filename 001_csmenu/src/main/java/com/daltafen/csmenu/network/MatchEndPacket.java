/*
 * Carries a match result from server to client: a win flag, points, level and XP before and after,
 * and a duration. encode writes the fields in a fixed order and decode reads them back in that
 * same order, so the two must change together. handle passes the packet to
 * CsMatchEndOverlay.start, on the client dist only.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.CsMatchEndOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C пакет: данные показа результата матча → клиент.
 */
public class MatchEndPacket {

    public final boolean win;
    public final int oldPoints;
    public final int newPoints;
    public final int oldLevel;
    public final int oldXp;
    public final int newLevel;
    public final int newXp;
    public final int durationMs;

    public MatchEndPacket(boolean win, int oldPoints, int newPoints, int oldLevel, int oldXp,
                          int newLevel, int newXp, int durationMs) {
        this.win = win;
        this.oldPoints = oldPoints;
        this.newPoints = newPoints;
        this.oldLevel = oldLevel;
        this.oldXp = oldXp;
        this.newLevel = newLevel;
        this.newXp = newXp;
        this.durationMs = durationMs;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(win);
        // Each int is written with m_130130_, and decode reads it back with m_130242_ in this
        // exact order after the boolean.
        buf.m_130130_(oldPoints);
        buf.m_130130_(newPoints);
        buf.m_130130_(oldLevel);
        buf.m_130130_(oldXp);
        buf.m_130130_(newLevel);
        buf.m_130130_(newXp);
        buf.m_130130_(durationMs);
    }

    public static MatchEndPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads fill the constructor parameters in
        // encode's order.
        return new MatchEndPacket(buf.readBoolean(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the call off the network thread, and DistExecutor runs the overlay
        // only on the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CsMatchEndOverlay.start(this)));
        // Marks the packet as handled for the network layer.
        ctx.get().setPacketHandled(true);
    }
}
