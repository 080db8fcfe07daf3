// Stand-in for FPSMatch's BaseMap: a map of one game type with its teams, started or not, so this project runs here without the mod.
package com.ptcrys.fpsmatch.core.map;

import com.ptcrys.fpsmatch.FPSMatch;
import com.ptcrys.fpsmatch.core.team.MapTeams;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public class BaseMap {
    private final String gameType;
    private final String mapName;
    private final MapTeams mapTeams;
    private boolean start;

    public BaseMap(String gameType, String mapName) {
        this.gameType = gameType;
        this.mapName = mapName;
        this.mapTeams = new MapTeams(mapName);
    }

    public String getGameType() { return gameType; }

    public String getMapName() { return mapName; }

    public MapTeams getMapTeams() { return mapTeams; }

    public boolean isStart() { return start; }

    public void setStart(boolean start) { this.start = start; }

    /** Sends an FPSMatch packet to every online player of the map. */
    public <T> void sendPacketToAllPlayer(T packet) {
        for (ServerPlayer p : mapTeams.getOnline()) FPSMatch.INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), packet);
    }
}
