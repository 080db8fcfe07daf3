package com.daltafen.csmenu.client.screen;

import static com.daltafen.csmenu.client.screen.CsMenuTabsTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.client.CsClientData;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-29: a trade between Player and Bob, the one client switching between them with "as". Coordinates as in CsMenuTabsTest. */
class CsTradeScreenTest {
    /**
     * The invite exactly as Bob's chat prints it. Each link's command is in the braces after it.
     */
    private static final String INVITE = "[chat] [Trade] Player wants to trade. [ACCEPT]{/cstrade accept Player} [DECLINE]{/cstrade decline Player}";

    @TempDir
    Path dir;

    /**
     * Bob joins as a second player, so "as Bob" can switch the one client to him.
     */
    private static Launcher boot(Path dir) throws Exception {
        Launcher l = Ui.boot(dir);
        l.run("join Bob");
        return l;
    }

    /** Player opens the Trade tab and requests Bob; the client becomes Bob, whose client shows the invite. */
    private static List<String> request(Launcher l) {
        l.run("key n");
        l.run("click 576 22");
        press(l, "TRADE"); // on Bob's row
        return l.run("as Bob");
    }

    /** Clicks the middle of the button that "screen" lists with this label (the lobby moves down under a recap). */
    private static void press(Launcher l, String label) {
        // "screen" prints a button as "[widget] CsActionButton x y w h 'label'", so fields 2 to 5
        // are x, y, width and height. orElseThrow fails the test if no such button is listed.
        String[] w = l.run("screen").stream().filter(s -> s.startsWith("[widget] CsActionButton") && s.endsWith("'" + label + "'"))
                .findFirst().orElseThrow().split(" ");
        // Clicks at x + w/2, y + h/2. A button at 400 300 160 20 is clicked at 480 310.
        l.run("click " + (Integer.parseInt(w[2]) + Integer.parseInt(w[4]) / 2) + " " + (Integer.parseInt(w[3]) + Integer.parseInt(w[5]) / 2));
    }

    @Test
    void twoPlayersSwapItems() throws Exception {
        Launcher l = boot(dir);
        l.run("/csinv give Player skin cs_ak_redline");
        l.run("/csinv give Bob skin cs_awp_fade");
        assertTrue(request(l).contains(INVITE));
        l.run("key n");
        l.run("/cstrade accept Player"); // the invite's ACCEPT link
        assertInstanceOf(CsTradeScreen.class, l.client().f_91080_); // opened by itself over the menu
        l.run("click 100 120"); // offer Fade
        // The client is Player again, so the menu and Trade tab must be reopened before offering.
        for (String line : List.of("as Player", "key n", "click 576 22", "click 100 120")) l.run(line); // offer Redline
        press(l, "CONFIRM TRADE");
        for (String line : List.of("as Bob", "key n", "click 576 22")) l.run(line);
        press(l, "CONFIRM TRADE"); // both confirmed: the swap
        // CsClientData holds the state of whoever the client currently is, here Bob: he got
        // Redline and gave Fade.
        assertTrue(CsClientData.unlockedSkins.contains("cs_ak_redline") && !CsClientData.unlockedSkins.contains("cs_awp_fade"));
        assertEquals(List.of("s:cs_ak_redline"), CsClientData.tradeRecapGot);
        l.run("tick");
        assertTrue(count(l, 20, 80, 24, 126, 0x3DDC84) > 0); // the recap band
        assertTrue(l.run("as Player").contains("[chat] [Trade] TRADE COMPLETE"));
        // After the switch to Player the same data shows his side: Fade in, Redline out.
        assertTrue(CsClientData.unlockedSkins.contains("cs_awp_fade") && !CsClientData.unlockedSkins.contains("cs_ak_redline"));
        l.quit();
    }

    @Test
    void declineAndCancel() throws Exception {
        Launcher l = boot(dir);
        assertTrue(request(l).contains(INVITE));
        l.run("/cstrade decline Player");
        assertTrue(l.run("as Player").contains("[chat] [Trade] Bob declined the request"));
        // The decline ended the first request, so a fresh one is needed before accepting.
        request(l);
        l.run("key n");
        l.run("/cstrade accept Player");
        press(l, "CANCEL TRADE");
        assertTrue(l.run("as Player").contains("[chat] [Trade] Bob cancelled the trade"));
        l.quit();
    }
}
