/*
 * Tests enemy sighting, team sync, death markers and the API's colour and alive hooks, with
 * scoreboard teams in a Launcher session. teams() builds two teams with enemy Bob ten blocks in
 * front of Player. Results are read from the ClientState maps and from the packets l.network()
 * logs per player. The static block sets standin.without before any Launcher starts, so
 * FpsMatchCompat.isActive() is false.
 */
package com.ixbevo.cs2minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbevo.cs2minimap.api.Cs2MinimapApi;
import com.ixbevo.cs2minimap.client.ClientState;
import com.ixbevo.cs2minimap.compat.FpsMatchCompat;
import com.ixbevo.cs2minimap.network.DeathMarkerPacket;
import com.ixbevo.cs2minimap.network.TeamSyncPacket;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** MAP-05, MAP-11, MAP-12: enemy sighting, team sync, death crosses and the API's colours on the radar. */
class TeamRadarTest {
    static { System.setProperty("standin.without", "fpsmatch,blockoffensive"); } // FPSMatch not installed: scoreboard teams

    @TempDir
    Path dir;

    /** Player and Carl on team ct, Bob on team t, 10 blocks in front of Player. */
    private Launcher teams() {
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        // "as Bob" makes the move apply to Bob, and "as Player" switches back before the /team
        // commands; tick 2 lets the sync and sighting run once.
        for (String s : List.of("join Bob", "join Carl", "as Bob", "move 0.5 64 10.5", "as Player", "/team add ct", "/team add t",
                "/team join ct Player", "/team join ct Carl", "/team join t Bob", "tick 2")) l.run(s);
        return l;
    }

    private static UUID id(Launcher l, String name) { return l.player(name).m_20148_(); }

    /**
     * A missing SEEN entry for Bob counts as unseen, the same as one with visibleNow false.
     */
    private static boolean seen(Launcher l) {
        var s = ClientState.SEEN.get(id(l, "Bob"));
        return s != null && s.visibleNow;
    }

    @Test
    void enemyInViewIsSeenButNotBehindOrThroughAWall() {
        Launcher l = teams();
        assertTrue(seen(l));
        // Yaw 180 turns Player away from Bob.
        l.run("look 180 0");
        l.run("tick 2");
        assertFalse(seen(l));
        l.run("look 0 0");
        // Two stone blocks at z 5, y 64 and 65, stand between Player and Bob once Player faces him
        // again.
        l.server().m_129783_().setBlock(new BlockPos(0, 64, 5), Blocks.STONE.defaultBlockState(), 3);
        l.server().m_129783_().setBlock(new BlockPos(0, 65, 5), Blocks.STONE.defaultBlockState(), 3);
        l.run("tick 2");
        assertFalse(seen(l));
        l.quit();
    }

    @Test
    void teamsAreSyncedAndDeathsMarked() {
        Launcher l = teams();
        assertFalse(FpsMatchCompat.isActive()); // no FPSMatch here: scoreboard teams
        // The newest TeamSyncPacket to Player must list Carl as the only mate and Bob as the only
        // enemy.
        TeamSyncPacket p = last(l.network().sent(TeamSyncPacket.class, "Player"));
        assertEquals(List.of(id(l, "Carl")), p.mates.stream().map(TeamSyncPacket.Mate::id).toList());
        assertEquals(List.of(id(l, "Bob")), p.enemies);
        assertEquals(Set.of(id(l, "Carl")), ClientState.MATES.keySet());
        // Bob dies to Player's damage, an enemy kill, and Carl dies to /kill, a mate's death;
        // DEATHS holds them in that order, enemy true then false.
        l.run("/damage Bob 100 by Player");
        l.run("/kill Carl");
        assertEquals(List.of(true, false), ClientState.DEATHS.stream().map(d -> d.enemy).toList());
        assertEquals(1, l.network().sent(DeathMarkerPacket.class, "Carl").size()); // the kill of Bob, Carl's own death not
        assertTrue(l.network().sent(DeathMarkerPacket.class, "Bob").isEmpty());
        // The count is taken before the leave, so exactly one more TeamSyncPacket is expected
        // afterwards.
        int before = l.network().sent(TeamSyncPacket.class, "Player").size();
        l.run("/team leave Player");
        l.run("tick 4");
        assertFalse(last(l.network().sent(TeamSyncPacket.class, "Player")).inTeam);
        assertEquals(before + 1, l.network().sent(TeamSyncPacket.class, "Player").size());
        assertFalse(ClientState.inTeam);
        l.quit();
    }

    @Test
    void apiColoursAndAliveProviderReachTheRadar() {
        Launcher l = teams();
        l.run("/cs2minimap color Player green");
        l.run("tick 2");
        assertEquals(Cs2MinimapApi.PriorityColor.GREEN.rgb, ClientState.selfColor);
        // The provider gives 0x123456 for Carl and null for everyone else.
        Cs2MinimapApi.setColorProvider(p -> p.m_20148_().equals(id(l, "Carl")) ? 0x123456 : null);
        l.run("tick 2");
        assertEquals(0x123456, ClientState.MATES.get(id(l, "Carl")).color);
        // The alive provider reports Carl as dead, so he drops out of MATES on the next tick.
        Cs2MinimapApi.setAliveProvider(p -> !p.m_20148_().equals(id(l, "Carl")));
        l.run("tick 2");
        assertTrue(ClientState.MATES.isEmpty());
        // Both providers are set through static calls, so they are cleared and Player's colour
        // reset before quitting.
        Cs2MinimapApi.setColorProvider(null);
        Cs2MinimapApi.setAliveProvider(null);
        l.run("/cs2minimap color Player reset");
        l.quit();
    }

    /**
     * Returns the newest element; an empty list makes get(-1) throw.
     */
    private static <T> T last(List<T> list) { return list.get(list.size() - 1); }
}
