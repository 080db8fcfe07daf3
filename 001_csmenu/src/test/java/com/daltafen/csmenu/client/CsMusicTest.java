/*
 * Checks client music in two places. In the world, the lobby track follows the volume setting,
 * gives way to the start-of-match track, and returns when the match ends. On the title screen, a
 * music card has previous and next buttons and a volume slider.
 */
package com.daltafen.csmenu.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.network.MatchStatePacket;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-35 and CSM-36: lobby and start-of-match music in the world, the title screen's music player. */
class CsMusicTest {
    @TempDir
    Path dir;

    private Launcher boot() { return Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    /**
     * Selects the sound manager's active instances whose sound location matches the id.
     */
    private static List<SoundInstance> playing(Launcher l, String id) {
        return l.client().m_91106_().active().stream().filter(s -> s.m_7904_().toString().equals(id)).toList();
    }

    @Test
    void lobbyMusicFollowsTheSliderAndGivesWayToTheMatchStart() {
        Launcher l = boot();
        List<String> out = l.run("tick 120");
        assertTrue(out.contains("[sound] cs2lootbox:music.valve_cs2_01.mainmenu 0.00"));
        // While csmenu's lobby track plays, no vanilla music is reported.
        assertTrue(out.stream().noneMatch(s -> s.startsWith("[sound] minecraft:music"))); // vanilla music muted
        // Setting the static field directly stands for moving the settings slider.
        CsClientSettings.musicVolume = 0.3f; // the settings slider
        l.run("tick 10");
        assertEquals(List.of("[chat] csmusic: матч не идёт (данные сервера), меню 30%, вначале раунда 50%, MVP 100%, трек играет, громкость 30%"),
                l.run("/csmusic"));
        // A reference to the lobby instance is kept so the test can later check that it stopped.
        SoundInstance lobby = playing(l, "cs2lootbox:music.valve_cs2_01.mainmenu").get(0);

        // The server's match-state packet is delivered as if the match had started.
        CsClientHudTest.toClient(l, new MatchStatePacket(true));
        assertTrue(l.run("tick").contains("[sound] cs2lootbox:music.valve_cs2_01.startofmatch 0.00"));
        l.run("tick 30");
        // Thirty ticks after the start track begins, the lobby instance is no longer active.
        assertFalse(l.client().m_91106_().m_120403_(lobby)); // faded out
        // The reported volume is now the start-of-round level of 50%, not the menu's 30%.
        assertEquals(List.of("[chat] csmusic: матч идёт (данные сервера), меню 30%, вначале раунда 50%, MVP 100%, трек играет, громкость 50%"),
                l.run("/csmusic"));

        CsClientHudTest.toClient(l, new MatchStatePacket(false)); // match over: the lobby track again
        assertTrue(l.run("tick 2").contains("[sound] cs2lootbox:music.valve_cs2_01.mainmenu 0.00"));
        // A second start soon after the first does not replay the start-of-match track.
        CsClientHudTest.toClient(l, new MatchStatePacket(true)); // a new match within a minute: no second start track
        assertTrue(l.run("tick 30").stream().noneMatch(s -> s.contains("startofmatch")));
        l.quit();
    }

    @Test
    void titlePlayerCardWithPrevNextAndVolume() {
        Launcher l = boot();
        // Disconnecting opens the title screen, where its own menu theme starts.
        l.run("disconnect");
        assertTrue(l.run("tick").contains("[sound] csmenu:menu_music.menu_theme 0.00"));
        assertInstanceOf(TitleScreen.class, l.client().f_91080_);
        assertEquals(0x34363B, CsClientHudTest.pixel(l, 1500, 920)); // the card's top edge, bottom right
        // Next and previous each play a click and restart the menu theme.
        assertEquals(List.of("[sound] cs2lootbox:buttonclick 0.30", "[sound] csmenu:menu_music.menu_theme 0.00"), l.run("click 784 514")); // next
        assertEquals(List.of("[sound] cs2lootbox:buttonclick 0.30", "[sound] csmenu:menu_music.menu_theme 0.00"), l.run("click 766 514")); // prev
        // Dragging the slider about halfway sets titleVolume to 0.5.
        l.run("drag 844 515 877 515"); // the volume slider from 0 to half
        assertEquals(0.5f, CsClientSettings.titleVolume, 0.02f);
        l.run("tick 20");
        // The playing volume is the square of the slider value: 0.5 × 0.5 = 0.25.
        assertEquals(0.25f, playing(l, "csmenu:menu_music.menu_theme").get(0).m_7769_(), 0.01f); // quadratic curve
        l.run("connect");
        l.run("tick");
        // Back in a world, the title theme is no longer active.
        assertTrue(playing(l, "csmenu:menu_music.menu_theme").isEmpty());
        l.quit();
    }
}
