package com.daltafen.csmenu.client.screen;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.client.CsMatchEndOverlay;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-31 after a match (own JVM: csmenu's match listener registers once per JVM): the prize wheel waits for the match-end card. */
class CsMatchWheelTest {
    @TempDir
    Path dir;

    @Test
    void theWheelOpensAfterTheMatchEndCard() throws Exception {
        Launcher l = CsMenuTabsTest.boot(dir);
        for (String line : List.of("join Bob", "/standin match create", "/standin match start", "/standin match victory 13 7", "tick")) l.run(line);
        assertTrue(CsMatchEndOverlay.active());
        assertNull(l.client().f_91080_); // the wheel is queued behind the card
        Thread.sleep(5100); // the card shows for the server's 5 s
        l.run("tick");
        assertInstanceOf(CsMatchWheelScreen.class, l.client().f_91080_);
        l.quit();
    }
}
