// Stand-in for Minecraft 1.20.1's Scoreboard (teams only), so this project runs here without the game.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

/**
 * Unlike Minecraft's Scoreboard, this stub cannot remove a team and fires no notifications when
 * teams or members change.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> byPlayer = new HashMap<>();

    public Collection<PlayerTeam> m_83491_() { return teams.values(); }

    @Nullable
    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(name);
        teams.put(name, t);
        return t;
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String player) { return byPlayer.get(player); }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        removePlayerFromTeam(player);
        byPlayer.put(player, team);
        team.m_6809_().add(player);
        return true;
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam t = byPlayer.remove(player);
        if (t == null) return false;
        t.m_6809_().remove(player);
        return true;
    }
}
