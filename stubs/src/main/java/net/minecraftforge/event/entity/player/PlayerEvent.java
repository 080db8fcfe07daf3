// Stand-in for Forge's PlayerEvent and its login/logout events, so this project runs here without the game.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    public static class NameFormat extends PlayerEvent {
        private final net.minecraft.network.chat.Component username;
        private net.minecraft.network.chat.Component displayname;

        public NameFormat(Player player, net.minecraft.network.chat.Component username) {
            super(player);
            this.username = username;
            this.displayname = username;
        }

        public net.minecraft.network.chat.Component getDisplayname() { return displayname; }

        public void setDisplayname(net.minecraft.network.chat.Component c) { displayname = c; }
    }

    public static class TabListNameFormat extends PlayerEvent {
        private net.minecraft.network.chat.Component displayName;

        public TabListNameFormat(Player player) { super(player); }

        public net.minecraft.network.chat.Component getDisplayName() { return displayName; }

        public void setDisplayName(net.minecraft.network.chat.Component c) { displayName = c; }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        /**
         * Forge's event also carries the dimensions left and entered; this stub takes only the
         * player.
         */
        public PlayerChangedDimensionEvent(Player player) { super(player); }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * Forge's event also records whether the player came back from the End; this stub takes
         * only the player.
         */
        public PlayerRespawnEvent(Player player) { super(player); }
    }
}
