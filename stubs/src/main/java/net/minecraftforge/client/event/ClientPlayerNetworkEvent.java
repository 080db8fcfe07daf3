// Stand-in for Forge's ClientPlayerNetworkEvent, so this project runs here without the game.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable private final LocalPlayer player;
    /**
     * Stored but not readable here; Forge's event exposes it through getConnection.
     */
    @Nullable private final ClientPacketListener connection;

    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player, @Nullable ClientPacketListener connection) {
        this.player = player;
        this.connection = connection;
    }

    @Nullable
    public LocalPlayer getPlayer() { return player; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player, ClientPacketListener connection) { super(player, connection); }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player, @Nullable ClientPacketListener connection) { super(player, connection); }
    }
}
