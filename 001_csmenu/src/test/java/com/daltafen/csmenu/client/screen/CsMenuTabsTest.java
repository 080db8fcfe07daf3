package com.daltafen.csmenu.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.network.EquipKnifePacket;
import com.daltafen.csmenu.network.KnivesDataPacket;
import com.daltafen.csmenu.network.ProfileDataPacket;
import com.daltafen.csmenu.network.ShopBuyPacket;
import com.daltafen.csmenu.network.ShopDataPacket;
import com.daltafen.csmenu.network.WheelPacket;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.User;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/**
 * CSM-26, 28, 30, 31, 32: menu tabs reached as a player does. At the default 960x540 GUI the csmenu screens' uiScale
 * is 1 (820x540 design fits), so the design coordinates that "screen" prints are the GUI coordinates "click" takes.
 */
class CsMenuTabsTest {
    @TempDir
    Path dir;

    private Launcher boot() throws Exception { return Ui.boot(dir); }

    /** Pixels of one colour in a GUI-coordinate box of the last frame (the frame is drawn at GUI scale 2). */
    static int count(Launcher l, int x0, int y0, int x1, int y1, int rgb) {
        BufferedImage f = l.client().frame();
        int n = 0;
        // Alpha is masked off, so only RGB is compared.
        for (int y = y0 * 2; y < y1 * 2; y++) for (int x = x0 * 2; x < x1 * 2; x++) if ((f.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
        return n;
    }

    @Test
    void knivesTabShowsLocksAndAppliesKnives() throws Exception {
        Launcher l = boot();
        l.run("/csinv give Player knife cs2knives:karambit");
        l.run("key n");
        l.run("click 384 22");
        // One tile per knife, 22 in all, whether owned or locked.
        assertEquals(22, l.run("screen").stream().filter(s -> s.startsWith("[widget] KnifeTileButton")).count());
        Thread.sleep(400); // the tiles scale in row by row
        l.run("tick");
        // A locked knife shows both a LOCKED text colour and its rank colour. The granted Karambit
        // shows neither.
        assertTrue(count(l, 486, 76, 614, 162, 0xE8E8E8) > 0 && count(l, 486, 76, 614, 162, 0xA0A0A0) > 0); // Navaja: LOCKED, Silver II
        assertEquals(0, count(l, 346, 76, 474, 162, 0xE8E8E8)); // Karambit (granted) is not
        l.run("click 400 120 right"); // Karambit's context menu: T, CT, both, Inspect, Trade
        // "Both" sends one equip packet per side, two in all.
        l.run("click 410 178");
        assertEquals(2, l.network().sent(EquipKnifePacket.class, "Player").size());
        KnivesDataPacket k = last(l.network().sent(KnivesDataPacket.class, "Player"));
        assertEquals("cs2knives:karambit cs2knives:karambit", k.selectedT + " " + k.selectedCT);
        l.run("click 260 120 right"); // the CT base knife: only "Apply for CT", then Inspect
        l.run("click 270 130");
        k = last(l.network().sent(KnivesDataPacket.class, "Player"));
        // The CT base knife replaces only CT. T keeps the Karambit.
        assertEquals("cs2knives:karambit cs2knives:default_ct", k.selectedT + " " + k.selectedCT);
        l.run("click 400 120 right");
        l.run("click 410 200");
        assertInstanceOf(CsInspectScreen.class, l.client().f_91080_);
        l.quit();
    }

    @Test
    void leaderboardListsRowsAndOpensProfiles() throws Exception {
        Files.createDirectories(dir.resolve("world"));
        // Alice at 1500 points ranks above Bob and Player, who join without points. That puts
        // Player third.
        Files.writeString(dir.resolve("world/csmenu_leaderboard.json"),
                "[{\"uuid\":\"11111111-1111-1111-1111-111111111111\",\"name\":\"Alice\",\"points\":1500}]");
        Launcher l = boot();
        l.run("join Bob");
        l.run("key n");
        l.run("click 528 22");
        assertEquals(List.of("Alice", "Bob", "Player"), CsClientData.leaderboard.stream().map(r -> r.name()).toList());
        assertEquals(3, CsClientData.lbMyPlace);
        Thread.sleep(300); // the rows slide in
        l.run("tick");
        assertTrue(count(l, 160, 92, 164, 126, 0xFFD700) > 0); // #1's gold podium accent
        l.run("click 480 150"); // Bob's row
        assertInstanceOf(CsProfileScreen.class, l.client().f_91080_);
        // The profile is requested by Bob's offline UUID.
        assertEquals(User.offlineId("Bob"), last(l.network().sent(ProfileDataPacket.class, "Player")).id);
        l.quit();
    }

    @Test
    void marketBuysWithDollarsAndShowsWhyARefusal() throws Exception {
        Launcher l = boot();
        // One dollar shows as 100 cents.
        l.run("/csmoney give Player 1");
        l.run("key n");
        l.run("click 624 22");
        assertEquals(3, CsClientData.shopOffers.size()); // Gradient case and key, Music Pack
        assertEquals(100, CsClientData.balanceCents);
        l.run("click 150 336"); // the Gradient case's buy pill: $0.50
        ShopDataPacket d = last(l.network().sent(ShopDataPacket.class, "Player"));
        // The $0.50 case leaves 50 cents.
        assertEquals("shop.bought 50", d.message + " " + d.balance);
        assertEquals(1, CsClientData.cases.get(0).vaultCases());
        l.run("scroll 480 300 -3");
        assertTrue(l.run("click 150 488").contains("[sound] cs2lootbox:menu_invalid 0.35")); // a $2.50 key with $0.50 left:
        assertEquals(1, l.network().sent(ShopBuyPacket.class, "Player").size()); // refused by the client, nothing sent
        // Raises the case price on the server only. The client keeps its old offer list.
        Files.writeString(dir.resolve("config/csmenu_shop.json"), "{\"cases\":{\"gradient\":{\"case\":5}}}");
        l.run("/csshop reload");
        l.run("click 150 234"); // the client still shows $0.50; the server refuses and says why
        d = last(l.network().sent(ShopDataPacket.class, "Player"));
        assertEquals("shop.err.funds false", d.message + " " + d.ok);
        l.run("tick");
        assertTrue(count(l, 300, 500, 660, 524, 0xFF5A5A) > 0); // the reason toast's red frame
        l.quit();
    }

    @Test
    void prizeWheelLandsOnTheServersSliceAndCloses() throws Exception {
        Launcher l = boot();
        l.run("/cswheel win Player");
        WheelPacket w = last(l.network().sent(WheelPacket.class, "Player"));
        l.run("tick");
        assertInstanceOf(CsMatchWheelScreen.class, l.client().f_91080_);
        // Before the spin the label box under the pointer has no white pixels.
        assertEquals(0, count(l, 440, 150, 520, 195, 0xFFFFFF));
        l.run("click 480 270"); // skips the spin
        l.run("tick");
        Thread.sleep(400);
        l.run("tick");
        assertTrue(count(l, 440, 150, 520, 195, 0xFFFFFF) > 0); // the landed slice's label, lit under the pointer
        // The balance equals the slice the server picked, so the client landed where the server
        // said.
        assertEquals(w.cents[w.index], CsClientData.balanceCents); // paid
        l.run("click 480 270");
        assertNull(l.client().f_91080_);
        l.quit();
    }

    @Test
    void changelogScrollsClosesAndHidesTheEditorFromANonOwner() throws Exception {
        StringBuilder log = new StringBuilder();
        // Twelve entries of three lines each, newest first: enough text to need scrolling.
        for (int i = 12; i > 0; i--) log.append("=== 1.").append(i).append(" ===\ntitle.en: Release ").append(i).append("\n@en\nOne\nTwo\nThree\n");
        Files.createDirectories(dir.resolve("config/csmenu_changelog"));
        Files.writeString(dir.resolve("config/csmenu_changelog/changelog.txt"), log);
        Launcher l = boot();
        l.run("/cschangelog");
        l.run("tick");
        assertInstanceOf(CsChangelogScreen.class, l.client().f_91080_);
        Thread.sleep(300); // the panel fades in
        l.run("tick");
        // A snapshot of the text area, compared after scrolling to prove it moved.
        int[] text = l.client().frame().getRGB(400, 180, 1100, 700, null, 0, 1100);
        l.run("scroll 480 270 -3");
        Thread.sleep(100); // the scroll eases by real time
        l.run("tick");
        assertFalse(Arrays.equals(text, l.client().frame().getRGB(400, 180, 1100, 700, null, 0, 1100)));
        BufferedImage f = l.client().frame(); // the header: close icon at x 734, the owner's pencil would sit at x 708
        assertTrue(f.getRGB(734 * 2, 69 * 2) != f.getRGB(650 * 2, 69 * 2));
        // The pencil's place matches the empty header, so no edit icon is drawn for a non-owner.
        assertEquals(f.getRGB(650 * 2, 69 * 2), f.getRGB(708 * 2, 69 * 2));
        for (String line : List.of("click 708 69", "tick", "click 708 69")) l.run(line); // hover, then click
        assertInstanceOf(CsChangelogScreen.class, l.client().f_91080_); // no editor for a non-owner
        for (String line : List.of("click 734 69", "tick", "click 734 69")) l.run(line);
        assertNull(l.client().f_91080_);
        l.quit();
    }

    static <T> T last(List<T> list) { return list.get(list.size() - 1); }
}
