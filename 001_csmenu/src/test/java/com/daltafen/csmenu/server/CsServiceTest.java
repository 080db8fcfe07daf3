/*
 * Feeds service XP through CsMatchEnd.send and ServiceActionPacket and checks the
 * ServiceDataPacket, MatchEndPacket and PlayerServicePacket that follow. The numbers show 5000 XP
 * per level: from level 1, 3 x 5000 + 1200 reaches level 4 with 1200 left. At level 40 a medal can
 * be claimed, which resets the level to 1 and raises the next tier, and equipping a medal is
 * broadcast to other players and saved to csmenu_service.json.
 */
package com.daltafen.csmenu.server;

import static com.daltafen.csmenu.server.Cs.boot;
import static com.daltafen.csmenu.server.Cs.last;
import static com.daltafen.csmenu.server.Cs.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.network.MatchEndPacket;
import com.daltafen.csmenu.network.PlayerServicePacket;
import com.daltafen.csmenu.network.RequestLeaderboardPacket;
import com.daltafen.csmenu.network.ServiceActionPacket;
import com.daltafen.csmenu.network.ServiceDataPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-16: service XP from matches, a medal claimed at level 40, equipped and unequipped, and the levels others see. */
class CsServiceTest {
    @TempDir
    Path dir;

    /** A match won: the XP that CsMatchResults hands to the match-end card. */
    private static void match(Launcher l, int xp) {
        CsMatchEnd.send(l.player("Player"), true, 0, 25, xp);
        // One tick delivers the match-end packet before it is read.
        l.run("tick 1");
    }

    private static ServiceDataPacket svc(Launcher l) { return last(l, ServiceDataPacket.class, "Player"); }

    @Test
    void matchXpClaimEquipAndUnequip() throws Exception {
        Launcher l = boot(dir);
        l.run("join Bob");
        UUID me = l.player("Player").m_20148_();
        // A claim below level 40 changes nothing.
        send(l, new ServiceActionPacket(ServiceActionPacket.CLAIM, ""));
        assertEquals(List.of(1, false, List.of()), List.of(svc(l).level, svc(l).canClaim, svc(l).medals));

        match(l, 3 * 5000 + 1200);
        MatchEndPacket end = last(l, MatchEndPacket.class, "Player");
        assertEquals(List.of(1, 0, 4, 1200), List.of(end.oldLevel, end.oldXp, end.newLevel, end.newXp));
        match(l, 36 * 5000);
        // 36 levels from level 4 reach 40 with XP 0, so the 1200 left over is not kept at level
        // 40.
        assertEquals(List.of(40, 0, 1, true), List.of(svc(l).level, svc(l).xp, svc(l).nextTier, svc(l).canClaim));
        assertEquals(Map.of(me, new CsServiceInfo(40, "")), last(l, PlayerServicePacket.class, "Bob").infos);

        send(l, new ServiceActionPacket(ServiceActionPacket.CLAIM, ""));
        // Claiming gives the first medal, drops the level to 1 and moves the next tier to 2.
        assertEquals(List.of("service_2026_1", 1, List.of("service_2026_1"), 2), List.of(svc(l).claimed, svc(l).level, svc(l).medals, svc(l).nextTier));
        send(l, new ServiceActionPacket(ServiceActionPacket.EQUIP, "service_2026_2"));
        // A medal the player does not own cannot be equipped.
        assertEquals("", svc(l).equipped);
        send(l, new ServiceActionPacket(ServiceActionPacket.EQUIP, "service_2026_1"));
        assertEquals("service_2026_1", svc(l).equipped);
        assertEquals(Map.of(me, new CsServiceInfo(1, "service_2026_1")), last(l, PlayerServicePacket.class, "Bob").infos);
        assertTrue(Files.readString(dir.resolve("world/csmenu_service.json")).contains("\"medal\": \"service_2026_1\""));

        send(l, new RequestLeaderboardPacket());
        PlayerServicePacket rows = last(l, PlayerServicePacket.class, "Player");
        // A leaderboard request also sends the levels of every online player; Bob, with nothing,
        // is CsServiceInfo.EMPTY.
        assertEquals(Map.of(me, new CsServiceInfo(1, "service_2026_1"), l.player("Bob").m_20148_(), CsServiceInfo.EMPTY), rows.infos);
        assertFalse(rows.full);
        send(l, new ServiceActionPacket(ServiceActionPacket.UNEQUIP, ""));
        assertEquals("", svc(l).equipped);

        // Each loop climbs 39 levels from 1 to 40 and claims, adding medals 2 to 6.
        for (int i = 2; i <= 6; i++) {
            match(l, 39 * 5000);
            send(l, new ServiceActionPacket(ServiceActionPacket.CLAIM, ""));
        }
        match(l, 39 * 5000);
        // After six medals the next tier is 7 and nothing can be claimed; the claim only prints an
        // action-bar line and the level stays 40.
        assertEquals(List.of(7, false), List.of(svc(l).nextTier, svc(l).canClaim));
        List<String> out = send(l, new ServiceActionPacket(ServiceActionPacket.CLAIM, ""));
        assertTrue(out.contains("[actionbar] All medals of this year claimed"));
        assertEquals(List.of(40, 6), List.of(svc(l).level, svc(l).medals.size()));
        l.quit();
    }
}
