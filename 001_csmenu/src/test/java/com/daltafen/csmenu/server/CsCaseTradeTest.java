/*
 * Drives the server's case and trade handlers with packets sent as the client would send them and
 * checks the replies each player gets. The case test checks that opening a case takes one case and
 * one key from the vault into slots 0 and 1, and that closing the chest or reconnecting puts back
 * the held items and leaves the vault as the open left it. The trade tests switch the acting
 * player with "as" before each TradeActionPacket, so both sides request, accept, add, confirm and
 * decline. The idle timeout is reached by moving each session's stored time back through
 * reflection.
 */
package com.daltafen.csmenu.server;

import static com.daltafen.csmenu.server.Cs.boot;
import static com.daltafen.csmenu.server.Cs.chat;
import static com.daltafen.csmenu.server.Cs.last;
import static com.daltafen.csmenu.server.Cs.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.network.CasesDataPacket;
import com.daltafen.csmenu.network.KnivesDataPacket;
import com.daltafen.csmenu.network.OpenCasePacket;
import com.daltafen.csmenu.network.TradeActionPacket;
import com.daltafen.csmenu.network.TradeStatePacket;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.world.inventory.ChestMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-23 (open a case: the case session) and CSM-29 (trade between two players). */
class CsCaseTradeTest {
    @TempDir
    Path dir;

    /**
     * The stack in slot i as text, count then id, such as "3 minecraft:apple", so whole slots
     * compare as strings.
     */
    private static String slot(Launcher l, int i) { return l.player("Player").m_150109_().m_8020_(i).toString(); }

    @Test
    void caseSessionUsesTheCaseFromTheHotbarAndGivesTheSlotBack() {
        Launcher l = boot(dir);
        // Two cases go to the vault, not the hotbar; the player holds three apples, which the case
        // session must move aside and return.
        l.run("/cscase give Player gradient 2");
        l.run("hold minecraft:apple 3");
        // An id that names no case is refused with cases.err.unknown, while a known id with no
        // case in the vault gets cases.err.none.
        send(l, new OpenCasePacket("nope"));
        assertEquals("cases.err.unknown", last(l, CasesDataPacket.class, "Player").message);
        send(l, new OpenCasePacket("musickit"));
        assertEquals("cases.err.none", last(l, CasesDataPacket.class, "Player").message);

        send(l, new OpenCasePacket("gradient"));
        // Opening moves one case into slot 0 and one key into slot 1 in place of the apples.
        assertEquals(List.of("1 kubejs:gradient_case", "1 kubejs:gradient_key"), List.of(slot(l, 0), slot(l, 1)));
        // The scripted open only runs once three ticks pass, and prints its log line.
        assertTrue(l.run("tick 3").contains("[kubejs] Player opened kubejs:gradient_case"));
        assertTrue(l.player("Player").f_36096_ instanceof ChestMenu);
        l.run("close");
        // The tick after closing is what hands the slot back: three apples in slot 0 and an empty
        // slot 1.
        l.run("tick 1");
        assertEquals(List.of("3 minecraft:apple", "0 minecraft:air"), List.of(slot(l, 0), slot(l, 1)));
        String vault = "[chat] Player - кейсы/ключи: gradient (кейсов 1, ключей 1), musickit (кейсов 0, ключей 1073741823)";
        // Index 1 is compared because the listing's first chat line comes before the vault line.
        assertEquals(vault, chat(l, "/csinv list Player").get(1));

        send(l, new OpenCasePacket("gradient"));
        assertEquals("1 kubejs:gradient_case", slot(l, 0));
        // Disconnecting with the chest still open must end the session the same way a close does,
        // so after reconnecting the slots and the vault match the closed case above.
        l.run("disconnect");
        l.run("connect");
        assertEquals(List.of("3 minecraft:apple", "0 minecraft:air"), List.of(slot(l, 0), slot(l, 1)));
        assertEquals(vault, chat(l, "/csinv list Player").get(1));
        l.quit();
    }

    /**
     * The console's acting player is switched first, so the packet leaves as that player's client.
     */
    private static void act(Launcher l, String as, int action, String arg) {
        l.run("as " + as);
        send(l, new TradeActionPacket(action, arg));
    }

    /**
     * Throws NullPointerException if that player has been sent no TradeStatePacket yet, because
     * Cs.last returns null on an empty list.
     */
    private static String msg(Launcher l, String who) { return last(l, TradeStatePacket.class, who).msgKey; }

    @Test
    void tradeSwapsTheOffersWhenBothConfirm() {
        Launcher l = boot(dir);
        l.run("join Bob");
        String me = l.player("Player").m_20148_().toString(), bob = l.player("Bob").m_20148_().toString();
        l.run("/csinv give Player skin cs_ak_redline");
        l.run("/csinv give Bob knife cs2knives:karambit");
        // Requests and accepts name the other player by UUID string; the requester gets trade.sent
        // and the target trade.incoming.
        act(l, "Player", TradeActionPacket.REQUEST, bob);
        assertEquals(List.of("trade.sent", "trade.incoming"), List.of(msg(l, "Player"), msg(l, "Bob")));
        act(l, "Bob", TradeActionPacket.ACCEPT, me);
        // Offers are prefixed by kind: "k:" for a knife id, "s:" for a skin id.
        act(l, "Bob", TradeActionPacket.ADD, "k:cs2knives:karambit");
        act(l, "Bob", TradeActionPacket.CONFIRM, "");
        act(l, "Player", TradeActionPacket.ADD, "s:cs_ak_redline");
        TradeStatePacket mine = last(l, TradeStatePacket.class, "Player");
        // Bob confirmed before Player added the redline, yet theirConfirmed reads false here, so
        // that earlier confirm does not stand once the offer changes.
        assertEquals(List.of(List.of("s:cs_ak_redline"), List.of("k:cs2knives:karambit"), false),
                List.of(mine.mine, mine.theirs, mine.theirConfirmed));
        act(l, "Player", TradeActionPacket.CONFIRM, "");
        // The first side to confirm gets trade.waiting; the swap happens only on the second
        // confirm.
        assertEquals("trade.waiting", msg(l, "Player"));
        act(l, "Bob", TradeActionPacket.CONFIRM, "");
        assertEquals(List.of("trade.done", "trade.done"), List.of(msg(l, "Player"), msg(l, "Bob")));
        // After the swap the knife appears in Player's extraUnlocked and the skin moves from
        // Player to Bob.
        assertEquals(List.of("cs2knives:karambit"), last(l, KnivesDataPacket.class, "Player").extraUnlocked);
        assertTrue(CsPlayerData.isUnlocked(l.player("Bob"), "cs_ak_redline"));
        assertFalse(CsPlayerData.isUnlocked(l.player("Player"), "cs_ak_redline"));
        l.quit();
    }

    @Test
    void aDeclinedRequestAndAnIdleSessionEnd() throws Exception {
        Launcher l = boot(dir);
        l.run("join Bob");
        String me = l.player("Player").m_20148_().toString(), bob = l.player("Bob").m_20148_().toString();
        act(l, "Player", TradeActionPacket.REQUEST, bob);
        // A decline tells the requester trade.declined and leaves Bob's incoming list empty.
        act(l, "Bob", TradeActionPacket.DECLINE, me);
        assertEquals("trade.declined", msg(l, "Player"));
        assertTrue(last(l, TradeStatePacket.class, "Bob").incoming.isEmpty());

        act(l, "Player", TradeActionPacket.REQUEST, bob);
        act(l, "Bob", TradeActionPacket.ACCEPT, me);
        // SESSIONS is private and static, so reflection is the only way to reach the live
        // sessions.
        Field sessions = CsTradeService.class.getDeclaredField("SESSIONS");
        sessions.setAccessible(true);
        for (Object s : ((Map<?, ?>) sessions.get(null)).values()) { // ten idle minutes pass
            Field last = s.getClass().getDeclaredField("last");
            last.setAccessible(true);
            // 600,001 ms is ten minutes (10 x 60 x 1000) plus one, putting each session just past
            // the idle limit.
            last.setLong(s, last.getLong(s) - 600_001L);
        }
        // Twenty ticks let the server's idle check run, and it ends the session for both players
        // with trade.timeout.
        l.run("tick 20");
        assertEquals(List.of("trade.timeout", "trade.timeout"), List.of(msg(l, "Player"), msg(l, "Bob")));
        assertFalse(last(l, TradeStatePacket.class, "Player").inSession);
        l.quit();
    }
}
