// Stand-in for BlockOffensive's CSGamePlayerGetMvpEvent: a player is named the round's MVP, with the reason shown in the MVP banner, so this project runs here without the mod.
package com.ptcrys.blockoffensive.event;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class CSGamePlayerGetMvpEvent extends Event {
    private final ServerPlayer player;
    private final MvpReason reason;

    public CSGamePlayerGetMvpEvent(ServerPlayer player, MvpReason reason) {
        this.player = player;
        this.reason = reason;
    }

    public ServerPlayer getPlayer() { return player; }

    public MvpReason getReason() { return reason; }

    /** The banner's text: why the player is MVP, and an extra line (the music's name). */
    public static class MvpReason {
        public final Component reason;
        @Nullable public MutableComponent extraInfo2;

        public MvpReason(Component reason) { this.reason = reason; }

        public void setExtraInfo2(MutableComponent extraInfo2) { this.extraInfo2 = extraInfo2; }
    }
}
