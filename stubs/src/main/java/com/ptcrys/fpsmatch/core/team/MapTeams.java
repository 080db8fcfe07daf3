// Stand-in for FPSMatch's MapTeams: a map's teams ct and t and its spectators, so this project runs here without the mod.
package com.ptcrys.fpsmatch.core.team;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.ptcrys.fpsmatch.core.data.PlayerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MapTeams {
    private final List<BaseTeam> teams = new ArrayList<>();

    public MapTeams(String mapName) {
        teams.add(new BaseTeam(mapName, "ct", false));
        teams.add(new BaseTeam(mapName, "t", false));
        teams.add(new BaseTeam(mapName, "spectator", true));
    }

    public List<BaseTeam> getNormalTeams() { return teams.stream().filter(t -> !t.isSpectator()).toList(); }

    public Optional<BaseTeam> getTeamByName(String name) { return teams.stream().filter(t -> t.getName().equals(name)).findFirst(); }

    public Optional<BaseTeam> getTeamByPlayer(Player player) {
        return teams.stream().filter(t -> t.data(player.m_20148_()) != null).findFirst();
    }

    public Optional<PlayerData> getPlayerData(ServerPlayer player) {
        return getTeamByPlayer(player).map(t -> t.data(player.m_20148_()));
    }

    /** The player leaves its team (if any) and joins this one with fresh data. */
    public void join(ServerPlayer player, BaseTeam team) {
        for (BaseTeam t : teams) t.getPlayersData().removeIf(d -> d.getOwner().equals(player.m_20148_()));
        team.getPlayersData().add(new PlayerData(player.m_20148_(), player.m_36316_().getName()));
    }

    /** The map's players that are online, in team order. */
    public List<ServerPlayer> getOnline() {
        List<ServerPlayer> out = new ArrayList<>();
        for (BaseTeam t : teams)
            for (PlayerData d : t.getPlayersData()) {
                ServerPlayer p = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(d.getOwner());
                if (p != null) out.add(p);
            }
        return out;
    }
}
