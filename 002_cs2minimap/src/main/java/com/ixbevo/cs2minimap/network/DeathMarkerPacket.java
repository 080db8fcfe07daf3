/*
 * Server-to-client message that places a death cross on the minimap at a world position. The enemy
 * flag marks an enemy killed by the team, as opposed to a fallen teammate. The message is three
 * doubles and a boolean, read back in the same order. On the client, it is forwarded to
 * ClientState.onDeath.
 */
package com.ixbevo.cs2minimap.network;

import com.ixbevo.cs2minimap.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A death cross at a position: a teammate's death, or an enemy your team killed. */
public class DeathMarkerPacket {

    /**
     * The world coordinates of the death, sent at full double precision.
     */
    public final double x;
    public final double y;
    public final double z;
    /**
     * true for an enemy the team killed, and false for a teammate's death.
     */
    public final boolean enemy;

    public DeathMarkerPacket(double x, double y, double z, boolean enemy) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.enemy = enemy;
    }

    /**
     * Decoding constructor registered in ModNetwork. The read order x, y, z, enemy must match
     * encode.
     */
    public DeathMarkerPacket(FriendlyByteBuf buf) {
        this(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeBoolean(enemy);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // This method neither queues work nor marks the packet handled itself. ModNetwork
        // registers it with consumerMainThread, which runs it on the main thread. DistExecutor
        // keeps ClientState from being loaded on a server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.onDeath(this));
    }
}
