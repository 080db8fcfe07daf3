/*
 * Carries one client's team view: whether it is in a team, its own color, each teammate's
 * position, yaw and color, and the IDs counted as enemies. The buffer constructor reads fields in
 * exactly the order encode writes them, so both must change together. handle passes the decoded
 * packet to ClientState.onTeamSync only on the client side.
 */
package com.ixbevo.cs2minimap.network;

import com.ixbevo.cs2minimap.client.ClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Per-client team data: whether you are in a team, your own color, your teammates'
 * POSITIONS and colors, and the players counted as enemies.
 */
public class TeamSyncPacket {

    /**
     * One teammate entry, written on the wire in record order: id, x, y, z, yaw, color.
     */
    public record Mate(UUID id, double x, double y, double z, float yaw, int color) {}

    public final boolean inTeam;
    public final int selfColor;
    public final List<Mate> mates;
    public final List<UUID> enemies;   // players the client counts as enemies

    public TeamSyncPacket(boolean inTeam, int selfColor, List<Mate> mates, List<UUID> enemies) {
        this.inTeam = inTeam;
        this.selfColor = selfColor;
        this.mates = mates;
        this.enemies = enemies;
    }

    /**
     * Not in a team, color 0 and two empty lists, so encoding it writes false, 0 and two zero
     * counts.
     */
    public static TeamSyncPacket empty() {
        return new TeamSyncPacket(false, 0, List.of(), List.of());
    }

    public TeamSyncPacket(FriendlyByteBuf buf) {
        this.inTeam = buf.readBoolean();
        this.selfColor = buf.readInt();
        // The mate count comes first, and the buffer must then hold that many full entries.
        int n = buf.m_130242_();
        this.mates = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            mates.add(new Mate(buf.m_130259_(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readInt()));
        }
        // The enemy count follows the last mate entry, so enemies are read only after all mates.
        int e = buf.m_130242_();
        this.enemies = new ArrayList<>(e);
        for (int i = 0; i < e; i++) enemies.add(buf.m_130259_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(inTeam);
        buf.writeInt(selfColor);
        buf.m_130130_(mates.size());
        for (Mate m : mates) {
            buf.m_130077_(m.id());
            buf.writeDouble(m.x());
            buf.writeDouble(m.y());
            buf.writeDouble(m.z());
            buf.writeFloat(m.yaw());
            buf.writeInt(m.color());
        }
        buf.m_130130_(enemies.size());
        for (UUID id : enemies) buf.m_130077_(id);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested lambda means the ClientState call is only reached when running on the client
        // dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.onTeamSync(this));
    }
}
