/*
 * Checks that while FpsMatchCompat is active the client's radar follows the match instead of
 * scoreboard teams. Putting Player and Carl in one scoreboard team gives no mates; once the match
 * starts, Carl is a mate and Bob an enemy. Carl's death removes him from MATES, records one
 * friendly death on Player's client and sends Bob a death marker flagged as an enemy.
 */
package com.ixbevo.cs2minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbevo.cs2minimap.client.ClientState;
import com.ixbevo.cs2minimap.compat.FpsMatchCompat;
import com.ixbevo.cs2minimap.network.DeathMarkerPacket;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** MAP-12: with FPSMatch the radar's teams are the match's, its dead are not shown, its DeathEvent marks deaths. */
class FpsMatchBridgeTest {
    @TempDir
    Path dir;

    @Test
    void matchTeamsDeathsAndAliveReachTheRadar() {
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        for (String s : List.of("join Bob", "join Carl", "/team add t", "/team join t Player", "/team join t Carl", "tick 2")) l.run(s);
        assertTrue(FpsMatchCompat.isActive());
        assertTrue(ClientState.MATES.isEmpty()); // scoreboard teams don't count with FPSMatch
        // ct: Player, Carl; t: Bob
        for (String s : List.of("/standin match create", "/standin match start", "tick 2")) l.run(s);
        assertEquals(Set.of(l.player("Carl").m_20148_()), ClientState.MATES.keySet());
        assertEquals(Set.of(l.player("Bob").m_20148_()), ClientState.ENEMIES);
        l.run("/standin match kill Carl Bob");
        l.run("tick 2");
        assertTrue(ClientState.MATES.isEmpty());
        // Player's client records Carl's death as not an enemy's.
        assertEquals(List.of(false), ClientState.DEATHS.stream().map(d -> d.enemy).toList());
        assertEquals(List.of(true), l.network().sent(DeathMarkerPacket.class, "Bob").stream().map(p -> p.enemy).toList());
        l.quit();
    }
}
