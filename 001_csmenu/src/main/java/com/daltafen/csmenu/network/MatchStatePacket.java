/*
 * Server-to-client notice of whether the player currently has a match running, carried as a single
 * boolean. On arrival, the work is queued to the main thread and forwarded to ClientPacketHandler,
 * but only on the client side.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C пакет: идёт ли у игрока матч FPSMatch.
 */
public class MatchStatePacket {

    public final boolean started;

    public MatchStatePacket(boolean started) {
        this.started = started;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(started);
    }

    public static MatchStatePacket decode(FriendlyByteBuf buf) {
        return new MatchStatePacket(buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor limits the call to the client dist, so ClientPacketHandler is never touched
        // on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleMatchState(this)));
        // Marked handled right away. The queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
