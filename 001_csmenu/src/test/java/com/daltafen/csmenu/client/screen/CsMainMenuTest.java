/*
 * Drives the main menu through the launcher as a player would. Tests boot past the splash, open
 * each tab, use the player card's popups for clan tag, colour, settings, service medal, profile
 * and customisation, and toggle a pose tuner by key. Checks go to client-side state and also to
 * what the server broadcast to another joined player or wrote into world and config files in the
 * temporary directory. Each test therefore confirms a round trip from click to stored value.
 */
package com.daltafen.csmenu.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsScopeLink;
import com.daltafen.csmenu.client.render.CsCharacterRenderer;
import com.daltafen.csmenu.data.CsPlayerColors;
import com.daltafen.csmenu.network.ClanTagsPacket;
import com.daltafen.csmenu.network.PlayerColorsPacket;
import com.daltafen.csmenu.network.ProfileDataPacket;
import com.daltafen.csmenu.network.RequestKnivesPacket;
import com.ixbevo.cs2minimap.api.Cs2MinimapApi;
import com.ixbevo.cs2minimap.client.Corner;
import com.ixbevo.cs2minimap.client.MinimapSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-11..18 and CSM-33: the main menu, its player card and popups, run from the launcher as a player does. */
class CsMainMenuTest {
    /**
     * The uuid an offline player named Player gets, built from the same name bytes, so files and
     * packets keyed by uuid can be matched.
     */
    private static final UUID ME = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes());

    @TempDir
    Path dir;

    /**
     * The latest item of a list; throws when the list is empty.
     */
    private static <T> T last(List<T> l) { return l.get(l.size() - 1); }

    private static void openCard(Launcher l) throws Exception {
        // The player card opens from a click near the bottom centre; four frames pass before its
        // buttons are pressed.
        Ui.click(l, 480, 450);
        Ui.frames(l, 4);
    }

    @Test
    void splashThenMenuWhoseTabsOpenTheirScreens() throws Exception { // CSM-11
        Launcher l = Ui.boot(dir);
        // Nine ticks leave no screen, and the tenth opens the loading screen.
        l.run("tick 9");
        assertNull(Ui.screen(l));
        l.run("tick");
        assertInstanceOf(CsLoadingScreen.class, Ui.screen(l));
        l.run("key space"); // skip: the bar still fills up
        // At most forty frames wait for the bar to finish, so a fill that never ends stops the
        // loop instead of hanging the test.
        for (int i = 0; i < 40 && Ui.screen(l) instanceof CsLoadingScreen; i++) Ui.frames(l, 1);
        if (Ui.screen(l) instanceof CsChangelogScreen) l.run("key esc"); // what's new, shown once
        assertInstanceOf(CsMainMenuScreen.class, Ui.screen(l));
        // PLAY leads back to the main menu itself, so the arrays pair it with the menu class.
        String[] tabs = {"INVENTORY", "KNIVES", "UPGRADER", "LEADERBOARD", "TRADE", "MARKET", "PLAY"};
        Class<?>[] screens = {CsInventoryScreen.class, CsKnivesScreen.class, CsUpgraderScreen.class, CsLeaderboardScreen.class,
                CsTradeScreen.class, CsMarketScreen.class, CsMainMenuScreen.class};
        for (int i = 0; i < tabs.length; i++) {
            Ui.press(l, tabs[i]);
            assertInstanceOf(screens[i], Ui.screen(l));
        }
        int knives = l.network().sent(RequestKnivesPacket.class, "Player").size();
        CsClientData.lastSync = 0; // the last refresh is long ago: the open menu asks again
        l.run("tick");
        // Exactly one new knives request follows that tick.
        assertEquals(knives + 1, l.network().sent(RequestKnivesPacket.class, "Player").size());
        l.run("key esc");
        assertNull(Ui.screen(l));
        // The n key reopens the menu once it has been closed.
        l.run("key n");
        assertInstanceOf(CsMainMenuScreen.class, Ui.screen(l));
        l.quit();
    }

    @Test
    void cardShowsWhatTheServerKeepsAndDragTurnsTheCharacter() throws Exception { // CSM-12
        Files.createDirectories(dir.resolve("world"));
        // Seeds colour index 3 for Player before boot, so the server starts with it from the world
        // file.
        Files.writeString(dir.resolve("world/csmenu_colors.json"), "{\"" + ME + "\": 3}");
        // The boot arguments set Player's rank points and service level.
        Launcher l = Ui.boot(dir, "csRankPoints=250", "csSvcLevel=12");
        l.run("/csclan set Player ABC");
        l.run("key n");
        // Fourteen ticks pass before the tag, points and service data from the server are checked.
        l.run("tick 14");
        assertEquals("ABC", CsClientData.myClanTag());
        assertEquals(250, CsClientData.rankPoints);
        assertEquals(12, CsClientData.myService().level());
        assertEquals(CsPlayerColors.rgb(3), l.client().frame().getRGB(931, 847) & 0xFFFFFF); // the avatar's ring
        l.run("drag 300 300 400 300");
        // After a 100-pixel drag to the right, the character's yaw reads -85.
        assertEquals(-85f, (float) Ui.field(Ui.screen(l), "yaw"), 0.01f);
        l.quit();
    }

    @Test
    void tagPopupTakesAllowedCharactersAndTheServerBroadcastsIt() throws Exception { // CSM-13
        Launcher l = Ui.menu(dir);
        // Bob joins so that the broadcast to other players can be checked.
        l.run("join Bob");
        openCard(l);
        Ui.press(l, "Clan tag");
        Ui.frames(l, 2);
        // The space is dropped while the other characters, including the exclamation mark, are
        // kept, giving ABc!.
        l.run("type AB c!");
        Ui.press(l, "SAVE");
        assertEquals("ABc!", CsClientData.myClanTag());
        // Bob's latest tags packet carries Player's tag under Player's uuid.
        assertEquals("ABc!", last(l.network().sent(ClanTagsPacket.class, "Bob")).tags.get(ME));
        // The server also stores the tag in the world folder.
        assertTrue(Files.readString(dir.resolve("world/csmenu_clantags.json")).contains("ABc!"));
        l.run("disconnect"); // the server takes one change per 3 s, and forgets the wait at logout
        l.run("connect");
        l.run("key n");
        l.run("tick 14");
        // The tag is still ABc! after a reconnect.
        assertEquals("ABc!", CsClientData.myClanTag());
        openCard(l);
        Ui.press(l, "Clan tag");
        Ui.frames(l, 1);
        Ui.press(l, "REMOVE");
        // Removing sets the tag to an empty string, not null.
        assertEquals("", CsClientData.myClanTag());
        l.quit();
    }

    @Test
    void colourIconCyclesTheColourAndTheServerKeepsIt() throws Exception { // CSM-14
        Launcher l = Ui.menu(dir);
        l.run("join Bob");
        openCard(l);
        Ui.press(l, "Change color");
        l.run("tick");
        // One press cycles the colour to index 1.
        assertEquals(1, CsClientData.myColor());
        assertEquals(1, last(l.network().sent(PlayerColorsPacket.class, "Bob")).colors.get(ME));
        assertTrue(Files.readString(dir.resolve("world/csmenu_colors.json")).contains("1"));
        // The minimap reads the same choice, and colour 1 resolves to purple.
        assertEquals(Cs2MinimapApi.PriorityColor.PURPLE.rgb, Cs2MinimapApi.resolveColor(l.player("Player"), 0));
        assertEquals(CsPlayerColors.rgb(1), l.client().frame().getRGB(931, 847) & 0xFFFFFF);
        l.quit();
    }

    @Test
    void settingsChangeMusicVolumesAndTheMinimap() throws Exception { // CSM-15
        Launcher l = Ui.menu(dir);
        openCard(l);
        Ui.press(l, "Settings");
        Ui.frames(l, 1);
        // The slider fills left to right, so this point, three quarters along, yields 0.75.
        Ui.click(l, 611, 392); // menu music slider, at three quarters
        // Twenty ticks are allowed before the saved file is checked.
        l.run("tick 20");
        assertTrue(Files.readString(dir.resolve("config/csmenu_client.json")).contains("\"musicVolume\":0.75"));
        Ui.press(l, "Sensitivity");
        Ui.frames(l, 1);
        // The Sensitivity page shows exactly two active sliders.
        assertEquals(2, Ui.screen(l).m_6702_().stream().filter(w -> w instanceof CsSlider s && s.f_93623_).count());
        Ui.click(l, 584, 408); // scope level 1, half way
        // The value read back must match what the link's conversion gives for the halfway slider,
        // within 0.02.
        assertEquals(CsScopeLink.fromSlider(0.5), com.cs2scope.ScopeClientConfig.SENSITIVITY_LEVEL1.get(), 0.02);
        Ui.press(l, "Minimap");
        Ui.frames(l, 1);
        Ui.press(l, "Radar");
        Ui.press(l, "TR");
        // At its right end the size slider gives 40 percent, which the minimap config file then
        // holds.
        Ui.click(l, 625, 348); // size slider, right end
        // Pressing Radar switched the minimap off.
        assertFalse(MinimapSettings.isEnabled());
        assertEquals(Corner.TOP_RIGHT, MinimapSettings.getCorner());
        assertEquals(40, MinimapSettings.getSizePercent());
        assertTrue(Files.readString(dir.resolve("config/cs2minimap-client.toml")).contains("size = 40"));
        l.quit();
    }

    @Test
    void serviceRowClaimsTheMedalWhichCanBeEquippedAndTakenOff() throws Exception { // CSM-16
        // Service level 40 makes a medal claimable from the card's service row.
        Launcher l = Ui.menu(dir, "csSvcLevel=40");
        openCard(l);
        Ui.click(l, 600, 435); // the service row: claim
        l.run("tick");
        assertInstanceOf(CsMedalClaimScreen.class, Ui.screen(l));
        l.run("key esc");
        Ui.click(l, 600, 435); // level 1 again: the service screen
        assertInstanceOf(CsServiceScreen.class, Ui.screen(l));
        Ui.press(l, "INVENTORY");
        // Pressing the medal tile equips it, and the world file then holds its id.
        Ui.press(l, "Service Medal 2026");
        assertTrue(Files.readString(dir.resolve("world/csmenu_service.json")).contains("service_2026_1"));
        Ui.press(l, "Service Medal 2026", "right");
        Ui.click(l, 290, 192); // Inspect
        assertInstanceOf(CsMedalInspectScreen.class, Ui.screen(l));
        l.run("tick"); // the button's label follows the equipped medal
        Ui.press(l, "Unequip");
        // Unequipping stores an empty medal string.
        assertTrue(Files.readString(dir.resolve("world/csmenu_service.json")).contains("\"medal\": \"\""));
        l.quit();
    }

    @Test
    void profileShowsTheServersProfile() throws Exception { // CSM-17
        Launcher l = Ui.menu(dir, "csRankPoints=250");
        openCard(l);
        Ui.press(l, "Profile");
        assertInstanceOf(CsProfileScreen.class, Ui.screen(l));
        ProfileDataPacket p = last(l.network().sent(ProfileDataPacket.class, "Player"));
        assertEquals(250, p.points);
        // Player is the only player here, so the profile shows first place.
        assertEquals(1, p.place);
        l.run("key esc");
        assertInstanceOf(CsMainMenuScreen.class, Ui.screen(l));
        l.quit();
    }

    @Test
    void customizeChoosesPanoramaAndGunKeptAcrossARestart() throws Exception { // CSM-18
        Launcher l = Ui.menu(dir);
        Ui.press(l, "Customize");
        Ui.click(l, 740, 125); // the Dust2 panorama
        Ui.click(l, 740, 310); // AWP
        Ui.press(l, "DONE");
        assertInstanceOf(CsMainMenuScreen.class, Ui.screen(l));
        // Quitting and booting again on the same directory checks that the choices were stored.
        l.quit();
        l = Ui.boot(dir);
        // The profile packet from the new session carries the saved panorama and gun.
        ProfileDataPacket p = last(l.network().sent(ProfileDataPacket.class, "Player"));
        assertEquals("dust2", p.pano);
        assertEquals("mcs2:cs_awp", p.gun);
        l.quit();
    }

    @Test
    void ctrlTShowsThePoseTuner() throws Exception { // CSM-33
        Launcher l = Ui.menu(dir);
        // Down moves the tuner's selection to index 1, and right raises that value by its STEP.
        float v = CsCharacterRenderer.active()[1];
        l.run("key ctrl+t");
        l.run("key down");
        l.run("key right");
        assertEquals(v + CsCharacterRenderer.STEP[1], CsCharacterRenderer.active()[1], 1e-4);
        // Pressing Ctrl+T again hides the tuner.
        l.run("key ctrl+t");
        l.quit();
    }
}
