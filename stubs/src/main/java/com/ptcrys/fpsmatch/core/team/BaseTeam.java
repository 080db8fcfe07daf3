// Stand-in for FPSMatch's BaseTeam: a team of a map with its players' data and its score (rounds won), so this project runs here without the mod.
package com.ptcrys.fpsmatch.core.team;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.ptcrys.fpsmatch.core.data.PlayerData;

public class BaseTeam {
    private final String mapName;
    private final String name;
    private final boolean spectator;
    private List<PlayerData> players = new ArrayList<>();
    private int scores;

    public BaseTeam(String mapName, String name, boolean spectator) {
        this.mapName = mapName;
        this.name = name;
        this.spectator = spectator;
    }

    public String getName() { return name; }

    /** The team's name made unique over all maps. */
    public String getFixedName() { return mapName + "_" + name; }

    public boolean isSpectator() { return spectator; }

    public List<PlayerData> getPlayersData() { return players; }

    public int getScores() { return scores; }

    public void setScores(int scores) { this.scores = scores; }

    PlayerData data(UUID id) { return players.stream().filter(d -> d.getOwner().equals(id)).findFirst().orElse(null); }

    /** Both teams swap their players and scores (a side switch). */
    public void swapWith(BaseTeam other) {
        List<PlayerData> p = players;
        players = other.players;
        other.players = p;
        int s = scores;
        scores = other.scores;
        other.scores = s;
    }
}
