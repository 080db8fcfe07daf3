/*
 * Sets up the mod's single network channel and its three server-to-client messages: sites, team
 * sync and death markers. Each message is registered with an encoder, a decoder constructor and a
 * handler that runs on the main thread. register must run before anything is sent. sendTo reaches
 * one player, and sendToAll reaches every connected player.
 */
package com.ixbevo.cs2minimap.network;

import com.ixbevo.cs2minimap.Cs2Minimap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's channel: three server-to-client messages. */
public final class ModNetwork {
    /**
     * Both sides must report exactly this protocol string, because the client and server checks
     * use equals.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(Cs2Minimap.MODID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private ModNetwork() {
    }

    public static void register() {
        // Message ids follow the registration order (0, 1, 2). Reordering these calls changes the
        // ids, so the client and server must register in the same order. New messages belong at
        // the end.
        int id = 0;
        // Each decoder is the message's constructor that takes a FriendlyByteBuf.
        CHANNEL.messageBuilder(SitesPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SitesPacket::encode).decoder(SitesPacket::new).consumerMainThread(SitesPacket::handle).add();
        CHANNEL.messageBuilder(TeamSyncPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(TeamSyncPacket::encode).decoder(TeamSyncPacket::new).consumerMainThread(TeamSyncPacket::handle).add();
        CHANNEL.messageBuilder(DeathMarkerPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DeathMarkerPacket::encode).decoder(DeathMarkerPacket::new).consumerMainThread(DeathMarkerPacket::handle).add();
    }

    /**
     * Sends to the given player only, through the PLAYER distributor.
     */
    public static void sendTo(ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /**
     * Sends to every connected player through the ALL distributor.
     */
    public static void sendToAll(Object msg) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }
}
