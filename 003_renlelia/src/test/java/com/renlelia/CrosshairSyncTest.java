/*
 * Checks the server-side keeping of a player's crosshair. Closing the editor after an edit sends
 * one SaveCrosshairPacket. Disconnecting drops to defaults, and reconnecting brings the edit back.
 * After a restart the edit is read from world/data/renlelia_players.dat and sent once at login as
 * SyncCrosshairPacket.
 */
package com.renlelia;

import static com.renlelia.CrosshairEditorTest.cfg;
import static com.renlelia.CrosshairEditorTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.renlelia.net.SaveCrosshairPacket;
import com.renlelia.net.SyncCrosshairPacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** XH-07: each player's crosshair is kept on the server and sent back at login. */
class CrosshairSyncTest {
    @TempDir
    Path dir;

    @Test
    void savedOnCloseAndSentAtLogin() {
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("key p");
        // Opening and closing without an edit must send nothing.
        l.run("key p");
        assertEquals(0, l.network().sent(SaveCrosshairPacket.class, "Player").size(), "nothing changed, nothing sent");
        l.run("key p");
        l.run(row(7));
        // Row 7 is the gap; 12 is committed with Enter, then p closes the editor and sends the
        // save.
        l.run("type 12");
        l.run("key enter");
        l.run("key p");
        assertEquals(1, l.network().sent(SaveCrosshairPacket.class, "Player").size());
        l.run("disconnect");
        assertEquals(3f, cfg().gap, "logged out: the defaults");
        l.run("connect");
        // One tick after connect lets the server's copy arrive.
        l.run("tick");
        assertEquals(12f, cfg().gap);
        l.quit();
        assertTrue(Files.exists(dir.resolve("world/data/renlelia_players.dat")));

        // A second Launcher on the same dir reads the saved file.
        l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("tick");
        assertEquals(1, l.network().sent(SyncCrosshairPacket.class, "Player").size());
        assertEquals(12f, cfg().gap);
        l.quit();
    }
}
