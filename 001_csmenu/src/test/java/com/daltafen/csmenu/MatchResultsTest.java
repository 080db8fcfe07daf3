/*
 * Runs FPSMatch victories, a draw, and a side switch against a fixed match config. It checks the
 * rank points and XP on each match-end card, the wheel packet, the rocket on a rank-up, and the
 * coin total.
 */
package com.daltafen.csmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.data.CsServiceRules;
import com.daltafen.csmenu.network.MatchEndPacket;
import com.daltafen.csmenu.network.WheelPacket;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.projectile.FireworkRocketEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-43: an FPSMatch victory pays rank points, coins, XP, a wheel spin and the match-end card; a rank-up fires a rocket. */
class MatchResultsTest {
    @TempDir
    Path dir;

    private static <T> T last(List<T> list) { return list.get(list.size() - 1); }

    private static String card(MatchEndPacket p) { return p.win + " " + p.oldPoints + "->" + p.newPoints; }

    private static boolean rocket(Launcher l) { return l.server().m_129783_().entities().stream().anyMatch(e -> e instanceof FireworkRocketEntity); }

    @Test
    void winsLossesAndDrawsFollowTheConfig() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Fixed values make the results exact: 1000 XP per win, 60 points per win, and a 100% loss
        // chance, so each loss costs exactly 10.
        Files.writeString(dir.resolve("config/csmenu_match.json"), "{\"xpWinMin\":1000,\"xpWinMax\":1000,\"placeBonus\":[],"
                + "\"rankWinMin\":60,\"rankWinMax\":60,\"rankLoseChancePercent\":100,\"rankLoseMin\":10,\"rankLoseMax\":10}");
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("join Bob"); // Player ct, Bob t
        l.run("/standin match create");
        l.run("/standin match victory 13 7");
        MatchEndPacket p = last(l.network().sent(MatchEndPacket.class, "Player"));
        assertEquals("true 0->60", card(p));
        // Total XP counted from level 1 equals the configured 1000.
        assertEquals(1000, (p.newLevel - 1) * CsServiceRules.XP_PER_LEVEL + p.newXp);
        assertTrue(last(l.network().sent(WheelPacket.class, "Player")).win);
        // The loser starts at 0 points and stays at 0.
        assertEquals("false 0->0", card(last(l.network().sent(MatchEndPacket.class, "Bob"))));
        assertFalse(rocket(l));
        l.run("/standin match victory 13 7");
        assertEquals("true 60->120", card(last(l.network().sent(MatchEndPacket.class, "Player"))));
        // Going from 60 to 120 crosses 100, which is a rank change, so a firework rocket is
        // spawned.
        assertTrue(rocket(l)); // rank up across 100
        l.run("/standin match victory 9 9");
        // A 9 to 9 result is a draw: the card shows a loss and the points do not change.
        assertEquals("false 120->120", card(last(l.network().sent(MatchEndPacket.class, "Player")))); // a draw
        l.run("/standin match switch");
        l.run("/standin match victory 13 7");
        // After the side switch, Player is on the losing side and pays the fixed 10 points.
        assertEquals("false 120->110", card(last(l.network().sent(MatchEndPacket.class, "Player"))));
        assertEquals("true 0->60", card(last(l.network().sent(MatchEndPacket.class, "Bob"))));
        // Player won two of the four matches, and the vault holds 2 coins.
        assertEquals(List.of("[chat] У вас 2 CS Монет в хранилище"), l.run("/coins"));
        l.quit();
    }
}
