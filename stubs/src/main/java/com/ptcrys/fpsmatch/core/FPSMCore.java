// Stand-in for FPSMatch's FPSMCore: the server's maps (matches), so this project runs here without the mod.
package com.ptcrys.fpsmatch.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.ptcrys.fpsmatch.core.map.BaseMap;

import net.minecraft.world.entity.player.Player;

public class FPSMCore {
    private static FPSMCore instance;
    private final List<BaseMap> maps = new ArrayList<>();

    /** Made when the server starts, dropped when it stops. */
    public static void setInstance(FPSMCore core) { instance = core; }

    public static boolean initialized() { return instance != null; }

    public static FPSMCore getInstance() { return instance; }

    public List<BaseMap> getAllMaps() { return maps; }

    /** The map where the player is in a team that plays (not a spectator). */
    public Optional<BaseMap> getMapByPlayer(Player player) {
        return maps.stream().filter(m -> m.getMapTeams().getTeamByPlayer(player).filter(t -> !t.isSpectator()).isPresent()).findFirst();
    }

    /** The map where the player is in any team, spectators included. */
    public Optional<BaseMap> getMapByPlayerWithSpec(Player player) {
        return maps.stream().filter(m -> m.getMapTeams().getTeamByPlayer(player).isPresent()).findFirst();
    }
}
