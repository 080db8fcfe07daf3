/*
 * Sets up one network channel for crosshair data and registers its two messages: a
 * client-to-server save and a server-to-client sync. register must run before either packet is
 * sent or received.
 */
package com.renlelia.net;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Net {
    private Net() {}

    /**
     * Each side reports this version and accepts a peer only when the peer's version string equals
     * it exactly, so changing it breaks connections with peers still on the old value.
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("renlelia", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    public static void register() {
        // Ids follow registration order, giving 0 to save and 1 to sync, so both sides must
        // register the packets in this same order.
        int id = 0;
        CHANNEL.registerMessage(id++, SaveCrosshairPacket.class,
                SaveCrosshairPacket::encode, SaveCrosshairPacket::decode, SaveCrosshairPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SyncCrosshairPacket.class,
                SyncCrosshairPacket::encode, SyncCrosshairPacket::decode, SyncCrosshairPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
