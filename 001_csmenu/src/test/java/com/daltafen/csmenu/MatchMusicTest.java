package com.daltafen.csmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.EquipMusicKitPacket;
import com.ptcrys.fpsmatch.common.packet.FPSMusicPlayS2CPacket;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-44: the MVP plays the chosen kit's anthem and names it in the banner; a side switch plays csmenu's music to the map. */
class MatchMusicTest {
    @TempDir
    Path dir;

    /**
     * Keeps only the lines with this prefix, so other output doesn't break the exact matches.
     */
    private static List<String> lines(List<String> out, String prefix) { return out.stream().filter(s -> s.startsWith(prefix)).toList(); }

    @Test
    void mvpKitMusicAndSideSwitchMusic() {
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("join Bob");
        l.run("/standin match create");
        l.run("/csinv give Player musickit ghost_01");
        CsNetwork.CHANNEL.sendToServer(new EquipMusicKitPacket(2, "ghost_01")); // the MVP slot, as the inventory screen does
        l.run("tick 1");
        List<String> out = l.run("/standin match mvp Player Most damage");
        // The reason comes from the command, and the kit's name appears last.
        assertEquals(List.of("[blockoffensive] MVP banner: Player | Most damage | Ghost"), lines(out, "[blockoffensive]"));
        assertEquals(List.of("[sound] cs2lootbox:music.ghost_01.roundmvpanthem_01 1.00"), lines(out, "[sound]"));
        CsNetwork.CHANNEL.sendToServer(new EquipMusicKitPacket(2, "valve_cs2_01")); // back to the default: FPSMatch's own MVP music
        l.run("tick 1");
        out = l.run("/standin match mvp Player");
        // Without a reason the banner says "Most eliminations", and the default kit shows
        // FPSMatch's own MVP.
        assertEquals(List.of("[blockoffensive] MVP banner: Player | Most eliminations | FPSMatch MVP"), lines(out, "[blockoffensive]"));
        assertEquals(List.of("[sound] fpsmatch:mvp 1.00"), lines(out, "[sound]"));
        out = l.run("/standin match switch");
        // The side-switch track plays at volume 0.50.
        assertEquals(List.of("[sound] csmenu:music.side_switch 0.50"), lines(out, "[sound]"));
        // Bob receives the packet too, so the music goes to the whole map, not only to Player.
        assertEquals("csmenu:music.side_switch", l.network().sent(FPSMusicPlayS2CPacket.class, "Bob").get(0).music.toString()); // all the map
        l.quit();
    }
}
