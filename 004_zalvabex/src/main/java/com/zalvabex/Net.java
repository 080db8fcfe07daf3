/*
 * Sets up the mod's one network channel under a protocol string and registers ShotPacket on it as
 * message 0, sent from server to client.
 */
package com.zalvabex;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Net {
    private Net() {}

    /**
     * acceptMissingOr lets a peer connect if it has this same string or lacks the channel
     * entirely. Changing the string makes peers that have a different value reject the channel.
     */
    private static final String PROTOCOL = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(ZalvaBexMod.MODID, "main"),
            () -> PROTOCOL,
            NetworkRegistry.acceptMissingOr(PROTOCOL),
            NetworkRegistry.acceptMissingOr(PROTOCOL));

    /**
     * Read and set only inside the synchronized register, so message index 0 is never registered
     * twice.
     */
    private static boolean registered;

    /** Idempotent: safe to call more than once. */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        // The PLAY_TO_CLIENT direction restricts this message to server-to-client traffic.
        CHANNEL.registerMessage(0, ShotPacket.class,
                ShotPacket::encode, ShotPacket::decode, ShotPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
