// Stand-in for FPSMatch's FPSMapEvent: the map events it fires on Forge's bus (victory, a player's death), so this project runs here without the mod.
package com.ptcrys.fpsmatch.common.event;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;

import com.ptcrys.fpsmatch.core.map.BaseMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class FPSMapEvent extends Event {
    private final BaseMap map;

    public FPSMapEvent(BaseMap map) { this.map = map; }

    public BaseMap getMap() { return map; }

    /** One player's line of the match's scoreboard. */
    public record Score(int kills, int deaths, int assists, float damage, int scores) {}

    /** The match ended; the scoreboard holds every participant's tallies by UUID. */
    public static class VictoryEvent extends FPSMapEvent {
        private final Map<UUID, Score> scoreboard;

        public VictoryEvent(BaseMap map, Map<UUID, Score> scoreboard) {
            super(map);
            this.scoreboard = scoreboard;
        }

        public Map<UUID, Score> getScoreboard() { return scoreboard; }
    }

    public static class PlayerEvent extends FPSMapEvent {
        private final ServerPlayer player;

        public PlayerEvent(BaseMap map, ServerPlayer player) {
            super(map);
            this.player = player;
        }

        public ServerPlayer getPlayer() { return player; }

        /** A player of the map died, maybe killed by another. */
        public static class DeathEvent extends PlayerEvent {
            @Nullable private final ServerPlayer attacker;

            public DeathEvent(BaseMap map, ServerPlayer player, @Nullable ServerPlayer attacker) {
                super(map, player);
                this.attacker = attacker;
            }

            public Optional<ServerPlayer> getAttacker() { return Optional.ofNullable(attacker); }
        }
    }
}
