package com.daltafen.csmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.client.screen.CsLoadingScreen;
import com.ptcrys.blockoffensive.client.screen.hud.CSGameHud;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-38: FPSMatch's CS HUD draws the knife slot as a team-coloured silhouette; /cssilhouette toggles it; /csteam shows the team. */
class HudSilhouetteTest {
    @TempDir
    Path dir;

    /** Pixels of the colour in the frame around the knife's slot (hotbar 3). */
    private static int count(Launcher l, int rgb) {
        BufferedImage f = l.client().frame();
        // slotY works in GUI units; the factor 2 maps that row into the 1920-wide frame. Index 2
        // is hotbar slot 3.
        int y = CSGameHud.slotY(540, 2) * 2, n = 0;
        for (int py = y; py < y + 40; py++)
            for (int px = 1920 - 160; px < 1920; px++) if ((f.getRGB(px, py) & 0xFFFFFF) == rgb) n++;
        return n;
    }

    @Test
    void knifeSlotIsATeamColouredSilhouette() throws Exception {
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("join Bob");
        l.run("/standin match create");
        l.run("/standin match start");
        l.run("tick 10");
        l.run("key esc"); // skip the loading screen, then leave the menu
        // The loading screen closes on wall-clock time, so there are short sleeps between ticks,
        // at most 60 × 50 ms.
        for (int i = 0; i < 60 && l.client().f_91080_ instanceof CsLoadingScreen; i++) {
            Thread.sleep(50);
            l.run("tick");
        }
        for (int i = 0; i < 3 && l.client().f_91080_ != null; i++) l.run("key esc"); // what's new, the menu
        l.run("tick 40");
        // A threshold rather than an exact count, so small layout shifts don't break the test.
        assertTrue(count(l, 0x8FD0FF) > 20); // CT blue
        assertEquals(List.of("[chat] csmenu: силуэты в HUD матча выключены"), l.run("/cssilhouette"));
        l.run("tick");
        assertEquals(0, count(l, 0x8FD0FF));
        assertTrue(count(l, 0x8B8B8B) > 20); // the item as it is
        // Turned back on before the switch, so the T colour can be checked.
        l.run("/cssilhouette");
        l.run("/standin match switch");
        l.run("tick 5");
        assertTrue(count(l, 0xFFAE45) > 20); // T orange
        // Prefix only; the rest of the line is not pinned.
        assertTrue(l.run("/csteam").get(0).startsWith("[chat] csmenu: команда FPSMatch = t, scoreboard = нет, HUD: T"));
        l.quit();
    }
}
