/*
 * Checks the match-state packets sent to the client as a match starts and stops, the music each
 * one starts, and what /cshud lists for the cs mode.
 */
package com.daltafen.csmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.network.MatchStatePacket;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-35 (match state): a started match tells the client and plays the start-of-match music; stopping brings the lobby back. */
class MatchStateTest {
    @TempDir
    Path dir;

    /**
     * Maps each MatchStatePacket sent to Player to its started flag, in the order they were sent.
     */
    private static List<Boolean> states(Launcher l) { return l.network().sent(MatchStatePacket.class, "Player").stream().map(p -> p.started).toList(); }

    @Test
    void matchStartAndStopSwitchTheMusic() {
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("tick 2");
        l.run("/standin match create");
        // Creating a match alone sends no state.
        assertTrue(states(l).isEmpty());
        l.run("/standin match start");
        // The volume is 0.00 because the track starts silent and fades in.
        assertTrue(l.run("tick 10").contains("[sound] cs2lootbox:music.valve_cs2_01.startofmatch 0.00")); // it fades in
        assertEquals(List.of(true), states(l));
        l.run("/standin match stop");
        assertTrue(l.run("tick 20").contains("[sound] cs2lootbox:music.valve_cs2_01.mainmenu 0.00"));
        // Stopping adds a second packet with started false after the first.
        assertEquals(List.of(true, false), states(l));
        List<String> hud = l.run("/cshud");
        assertEquals("[chat] режим 'cs':", hud.get(0));
        // The first HUD listed for the cs mode is the BlockOffensive CSGameHud.
        assertTrue(hud.get(1).startsWith("[chat]   com.ptcrys.blockoffensive.client.screen.hud.CSGameHud"));
        l.quit();
    }
}
