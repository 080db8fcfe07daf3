/*
 * Plays the inventory screen through a launcher in a temporary directory, pressing and clicking
 * labelled widgets through the Ui helpers. It checks both the drawn frame and the packets the
 * server sends back. A shared helper grants items by command and opens the inventory from the main
 * menu. The tests cover tile order, sorting, filtering and the new badge, equipping a gun skin and
 * a music kit, the inspect view, opening a case and viewing its contents, and signing a trade-up
 * contract. Server answers are read as the latest packet of a type sent to Player.
 */
package com.daltafen.csmenu.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsClientSettings;
import com.daltafen.csmenu.network.CasesDataPacket;
import com.daltafen.csmenu.network.ContractResultPacket;
import com.daltafen.csmenu.network.InventoryDataPacket;
import com.daltafen.csmenu.network.OpenCasePacket;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-19..25: the inventory, its context menu, inspect, cases and the trade-up contract, run as a player does. */
class CsInventoryScreenTest {
    @TempDir
    Path dir;

    /**
     * Reads item tile labels from the widget dump by keeping the text between the first quote and
     * the last character, so a line ending in 'Printstream' yields Printstream; the list follows
     * the dump's order.
     */
    private static List<String> tiles(Launcher l) {
        return Ui.widgets(l).stream().filter(s -> s.contains("ItemTileButton"))
                .map(s -> s.substring(s.indexOf('\'') + 1, s.length() - 1)).toList();
    }

    /**
     * The newest inventory packet sent to Player holds the server's state after the latest action;
     * the list must be non-empty, or get throws.
     */
    private static InventoryDataPacket data(Launcher l) {
        List<InventoryDataPacket> all = l.network().sent(InventoryDataPacket.class, "Player");
        return all.get(all.size() - 1);
    }

    /** Boots, gives the things by /csinv lines, opens the inventory from the main menu. */
    private Launcher inventory(String... give) throws Exception {
        // The main menu is reached with ten thousand rank points, which the contract test relies
        // on for every knife being unlocked.
        Launcher l = Ui.menu(dir, "csRankPoints=10000");
        for (String g : give) l.run("/csinv give Player " + g);
        Ui.press(l, "INVENTORY");
        Ui.frames(l, 5); // tiles fade in
        return l;
    }

    /** The context menu of the first tile with that label, then its option n. */
    private static List<String> option(Launcher l, String tile, int n) {
        // The right click returns the tile's position; options are stacked 24 apart, starting 12
        // below and 20 in, so option 2 is clicked at y + 60.
        int[] at = Ui.press(l, tile, "right");
        return Ui.click(l, at[0] + 20, at[1] + 12 + 24 * n);
    }

    @Test
    void tilesFiltersSortAndNewBadges() throws Exception { // CSM-19
        Launcher l = Ui.menu(dir);
        // The Printstream line grants two copies, which show as two separate tiles.
        for (String g : List.of("skin cs_ak_elite_build", "skin cs_usp_printstream 2", "case gradient", "key gradient"))
            l.run("/csinv give Player " + g);
        l.run("tick");
        // The red dot is checked before the inventory opens, because opening it clears the badge
        // flag tested below.
        assertEquals(0xE53935, l.client().frame().getRGB(698, 14) & 0xFFFFFF); // the dot on the Inventory tab
        Ui.press(l, "INVENTORY");
        Ui.frames(l, 5);
        assertFalse(CsClientData.inventoryBadge);
        // Only the first seven tiles are compared, since further tiles follow them.
        assertEquals(List.of("Gradient Case", "Gradient Case", "Printstream", "Printstream", "Elite Build", "Valve, CS2", "AK-47"),
                tiles(l).subList(0, 7));
        assertEquals(0x2FA84F, l.client().frame().getRGB(702, 254) & 0xFFFFFF); // NEW on the first Printstream
        // Sorting by rarity moves Elite Build ahead of both Printstreams at positions two to four.
        Ui.press(l, "Sort: RARITY");
        assertEquals(List.of("Elite Build", "Printstream", "Printstream"), tiles(l).subList(2, 5));
        // Clicking a new tile clears its badge both in the frame and in the server's newSkins set.
        Ui.press(l, "Printstream");
        Ui.frames(l, 1);
        assertNotEquals(0x2FA84F, l.client().frame().getRGB(982, 254) & 0xFFFFFF);
        assertFalse(data(l).newSkins.contains("cs_usp_printstream"));
        Ui.press(l, "FILTERS");
        Ui.press(l, "CASES");
        Ui.press(l, "SHOW: 1");
        assertEquals(List.of("Gradient Case"), tiles(l));
        l.quit();
    }

    @Test
    void leftClickEquipsASkinAndTheServerAnswers() throws Exception { // CSM-20
        Launcher l = inventory("skin cs_ak_redline");
        l.run("/standin tacz give mcs2:cs_ak");
        var gun = l.player("Player").m_21205_();
        gun.m_41783_().m_128359_("GunDisplayId", "mcs2:cs_ak_vulcan_display"); // the skin the script applied before
        // The output size is taken before the click, so only lines printed after the equip are
        // searched.
        int from = l.output().size();
        Ui.press(l, "Redline");
        // The server records the chosen skin under the gun's own id.
        assertEquals("cs_ak_redline", data(l).selectedByGun.get("mcs2:cs_ak"));
        assertFalse(gun.m_41783_().m_128441_("GunDisplayId")); // the old skin comes off the gun ...
        assertTrue(l.output().subList(from, l.output().size()).contains("[kubejs] csskin apply Player")); // ... the script applies the new
        Ui.press(l, "AK-47"); // the default skin again
        // Choosing the base AK-47 removes the entry rather than storing a default id.
        assertNull(data(l).selectedByGun.get("mcs2:cs_ak"));
        l.quit();
    }

    @Test
    void musicKitIsEquippedForAllSlotsAndListenPlaysItsMvpTrack() throws Exception { // CSM-21
        Launcher l = inventory("musickit ghost_01");
        Ui.press(l, "Ghost");
        // One equip fills all three music slots with the same kit.
        assertEquals(List.of("ghost_01", "ghost_01", "ghost_01"), data(l).musicSelected);
        // Option 0 of a music kit is Listen; the number at the end of the sound line is the
        // volume, full at first.
        assertTrue(option(l, "Ghost", 0).contains("[sound] cs2lootbox:music.ghost_01.roundmvpanthem_01 1.00"));
        CsClientSettings.mvpVolume = 0.5f; // the settings slider: the anthem plays quieter, and the next listen still stops it
        assertTrue(option(l, "Ghost", 0).contains("[sound] cs2lootbox:music.ghost_01.roundmvpanthem_01 0.50"));
        // After a third listen exactly one anthem is active, so repeated listens do not stack
        // copies.
        option(l, "Ghost", 0);
        assertEquals(1, l.client().m_91106_().active().stream().filter(s -> s.m_7904_().m_135815_().contains("roundmvpanthem")).count());
        l.quit();
    }

    @Test
    void inspectTurnsZoomsAndSwitchesTheBackdrop() throws Exception { // CSM-22
        Launcher l = inventory("skin cs_ak_redline");
        // Option 0 of a skin tile opens the inspect screen.
        option(l, "Redline", 0);
        CsInspectScreen s = assertInstanceOf(CsInspectScreen.class, Ui.screen(l));
        // The screen's fields are read by name to see whether the drag, scroll and key took
        // effect.
        float yaw = (float) Ui.field(s, "yaw");
        l.run("drag 300 200 400 200");
        assertNotEquals(yaw, (float) Ui.field(s, "yaw"));
        l.run("scroll 480 200 2");
        // Scrolling up raises the zoom target above 1.
        assertTrue((float) Ui.field(s, "zoomTarget") > 1f);
        int bg = (int) Ui.field(s, "bgIndex");
        l.run("key right");
        // Four backdrops cycle, so the right key wraps from index 3 back to 0.
        assertEquals((bg + 1) % 4, (int) Ui.field(s, "bgIndex"));
        l.run("key esc");
        // Escape returns to the inventory, not to the main menu.
        assertInstanceOf(CsInventoryScreen.class, Ui.screen(l));
        l.quit();
    }

    @Test
    void caseMenuOpensTheCaseAndShowsItsContents() throws Exception { // CSM-23, CSM-24
        Launcher l = inventory("case gradient", "key gradient");
        // Counted first, so the test can show that opening sends exactly one more case list.
        int answers = l.network().sent(CasesDataPacket.class, "Player").size();
        int[] at = Ui.press(l, "Gradient Case"); // a left click on a case opens its menu where the cursor is
        Ui.click(l, at[0] + 20, at[1] + 12); // Open
        assertEquals("gradient", Ui.field(l.network().sent(OpenCasePacket.class, "Player").get(0), "caseId"));
        assertEquals(answers + 1, l.network().sent(CasesDataPacket.class, "Player").size());
        l.run("tick 5"); // the case goes into the hand and is used: KubeJS's case opens its container
        assertInstanceOf(net.minecraft.world.inventory.ChestMenu.class, l.player("Player").f_36096_);
        l.run("close");
        l.run("tick 5");
        var cases = l.network().sent(CasesDataPacket.class, "Player");
        // After the container closes, the latest case list shows no Gradient case left in the
        // vault, so the opening used it up.
        assertEquals(0, cases.get(cases.size() - 1).entries.stream().filter(e -> e.caseId().equals("gradient")).findFirst().orElseThrow().vaultCases());
        // Option 2 of a case's menu is Contents, clicked at y + 60.
        option(l, "Gradient Case", 2); // Contents
        assertInstanceOf(CsCaseContentsScreen.class, Ui.screen(l));
        l.run("key esc");
        assertInstanceOf(CsInventoryScreen.class, Ui.screen(l));
        l.quit();
    }

    @Test
    void contractRefusesAWrongSetAndSignsARightOne() throws Exception { // CSM-25
        // Three Printstreams for the covert attempt and five Elite Builds for the mil-spec one.
        Launcher l = inventory("skin cs_usp_printstream 3", "skin cs_ak_elite_build 5");
        Ui.press(l, "CONTRACTS");
        Ui.press(l, "COVERT");
        // Slots are 122 apart, starting at x 114, so i = 2 clicks x 358.
        for (int i = 0; i < 3; i++) Ui.click(l, 114 + 122 * i, 300);
        Ui.press(l, "SIGN CONTRACT"); // every knife is already unlocked by the rank
        // The covert contract is refused, and errorKey holds the reason shown.
        assertEquals("contract.err.allKnives", Ui.field(Ui.screen(l), "errorKey"));
        Ui.press(l, "MIL-SPEC");
        for (int i = 0; i < 4; i++) Ui.click(l, 114 + 122 * i, 300);
        Ui.press(l, "SIGN CONTRACT"); // four of five: not yet
        for (int i = 4; i < 5; i++) Ui.click(l, 114 + 122 * i, 300);
        Ui.press(l, "SIGN CONTRACT");
        List<ContractResultPacket> r = l.network().sent(ContractResultPacket.class, "Player");
        // Three signing attempts yield two server results, so one attempt never reached the
        // server; the second result is the success.
        assertEquals(2, r.size());
        assertTrue(r.get(1).ok);
        assertEquals(r.get(1).id, Ui.field(Ui.screen(l), "resultId"));
        // The won item is counted once in the inventory.
        assertEquals(1, data(l).skinCounts.get(r.get(1).id));
        Ui.click(l, 480, 300); // skip to the reveal
        // The win sound starts on the tick after the reveal is skipped to.
        assertTrue(l.run("tick").stream().anyMatch(s -> s.startsWith("[sound] csmenu:ui.contract_win")));
        l.quit();
    }
}
