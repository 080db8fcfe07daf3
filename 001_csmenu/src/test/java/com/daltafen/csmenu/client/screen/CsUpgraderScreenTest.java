package com.daltafen.csmenu.client.screen;

import static com.daltafen.csmenu.client.screen.CsMenuTabsTest.count;
import static com.daltafen.csmenu.client.screen.CsMenuTabsTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.network.UpgradePacket;
import com.daltafen.csmenu.network.UpgradeResultPacket;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-27 (own JVM: the server's upgrade cooldown is kept in a static map). Coordinates as in CsMenuTabsTest. */
class CsUpgraderScreenTest {
    @TempDir
    Path dir;

    @Test
    void upgraderSpinsAsTheServerSaysAndStakesCoins() throws Exception {
        Launcher l = Ui.boot(dir);
        l.run("/csinv give Player skin cs_glock_candy_apple");
        l.run("/coins give Player 20");
        l.run("key n");
        l.run("click 480 22");
        assertTrue(l.run("screen").contains("[widget] RowButton 24 108 262 27 'Candy Apple'")); // the only stake
        l.run("click 100 120"); // stake Candy Apple (60)
        l.run("click 750 120"); // the first target worth more: Redline (250)
        l.run("tick");
        assertTrue(count(l, 250, 108, 286, 135, 0xE0E0E0) > 0 && count(l, 900, 108, 936, 135, 0xE0E0E0) > 0); // values "60", "250"
        assertTrue(count(l, 420, 270, 540, 300, 0xF08A24) > 0); // "22.80%" in the low-chance colour
        l.run("click 480 451"); // UPGRADE
        UpgradeResultPacket r = last(l.network().sent(UpgradeResultPacket.class, "Player"));
        // The chance is stake value / target value × 0.95: 60 / 250 × 0.95 = 0.228, the 22.80% on
        // screen.
        assertEquals(60 / 250.0 * 0.95, r.chance, 1e-6);
        // landingAngle is in degrees and the win zone covers the first chance × 360 of them, 82.08
        // for 0.228.
        assertEquals(r.success, r.landingAngle < r.chance * 360); // the needle stops inside the zone only on a win
        // 100 ticks at 20 per second is 5000 ms. The extra 100 ms makes sure the spin has ended
        // before the ticks.
        Thread.sleep(5100); // the spin lasts the server's 100 ticks, on the clock
        l.run("tick");
        l.run("tick");
        assertTrue(count(l, 380, 388, 580, 400, r.success ? 0x3DDC84 : 0xE05555) > 0); // win or loss banner
        List<String> rows = l.run("screen").stream().filter(s -> s.startsWith("[widget] RowButton 24 ")).toList();
        assertEquals(r.success ? List.of("[widget] RowButton 24 108 262 27 'Redline'") : List.of(), rows); // stake spent

        l.run("click 104 67"); // KNIVES: coins and knives against a knife
        l.run("click 593 419"); // + : 1 coin (100)
        // 100 / 9850 × 0.95 ≈ 0.0096.
        l.run("click 750 451"); // Flip Knife (9,850): 0.96 %, under the 1 % minimum
        l.run("click 480 451");
        // Still only the first spin's packet.
        assertEquals(1, l.network().sent(UpgradePacket.class, "Player").size()); // refused, nothing sent
        // Sneaking makes + add 5, so the stake goes 1 + 5 − 1 = 5 coins, worth 500.
        for (String line : List.of("sneak on", "click 593 419", "sneak off", "click 367 419")) l.run(line); // +5, -1
        l.run("tick 130"); // the server's cooldown between spins
        l.run("click 480 451");
        // 500 / 9850 × 0.95 ≈ 0.048, above the 1% minimum, so this spin is sent.
        assertEquals(500 / 9850.0 * 0.95, last(l.network().sent(UpgradeResultPacket.class, "Player")).chance, 1e-6);
        l.quit();
    }
}
