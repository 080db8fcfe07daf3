/*
 * Exercises the marker items, the zone brush and the /cs2minimap commands through a Launcher
 * session, comparing the chat and action-bar lines each console step prints with exact text. Other
 * tests cover permission refusals, refused ids and colours, and saving to cs2minimap_sites.dat
 * with resending at login. ClientState.sites is read directly to see what reached the client. Each
 * test boots its own Launcher in a fresh temp directory and quits it at the end.
 */
package com.ixbevo.cs2minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbevo.cs2minimap.client.ClientState;
import com.ixbevo.cs2minimap.network.SitesPacket;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** MAP-06..MAP-10: marker items, zone brush, /cs2minimap and the saved site list. */
class SitesTest {
    @TempDir
    Path dir;

    /**
     * Launcher output goes to a null stream; results come only from the lines that run returns.
     */
    private Launcher boot() { return Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    /**
     * Runs the lines in order and keeps only those starting with "[chat]" or "[actionbar]", so
     * sounds and other output drop out; one step can add zero or several messages.
     */
    private static List<String> msgs(Launcher l, String... lines) {
        List<String> out = new java.util.ArrayList<>();
        for (String s : lines) l.run(s).stream().filter(x -> x.startsWith("[chat]") || x.startsWith("[actionbar]")).forEach(out::add);
        return out;
    }

    @Test
    void markerItemsPlaceMoveAndRemoveSites() {
        Launcher l = boot();
        // Trace: the first use sets site #1 at 0 63 0, and a use 10 blocks away moves #1 there. A
        // use 60 blocks away makes a new #2. Sneak-use at 58 63 0 removes #2, and a second
        // sneak-use finds nothing. "hold" and "sneak on" print nothing.
        assertEquals(List.of("[actionbar] Site #1 A set at 0 63 0.", "[actionbar] Site #1 A set at 10 63 0.",
                "[actionbar] Site #2 A set at 60 63 0.", "[actionbar] Removed site #2 A.", "[actionbar] No bombsite A nearby to remove."),
                msgs(l, "hold cs2minimap:site_marker_a", "use 0 63 0", "use 10 63 0", "use 60 63 0", "sneak on", "use 58 63 0", "use 58 63 0"));
        // Ids keep counting after the site markers, so the hostage markers get #3 and #4;
        // sneak-use at 5 63 5 removes #4, the one at 4 63 4.
        assertEquals(List.of("[actionbar] Hostage marker #3 H set at 3 63 3.", "[actionbar] Hostage marker #4 H set at 4 63 4.",
                "[actionbar] Removed hostage marker #4 H."),
                msgs(l, "sneak off", "hold cs2minimap:hostage_marker", "use 3 63 3", "use 4 63 4", "sneak on", "use 5 63 5"));
        // After the removals only site A (#1) and hostage H (#3) remain on the client.
        assertEquals(List.of("A", "H"), ClientState.sites.stream().map(s -> s.letter()).toList());
        l.quit();
    }

    @Test
    void zoneBrushToolsAndSizes() {
        Launcher l = boot();
        // The A brush needs an A marker nearby, so one is set first.
        l.run("/cs2minimap site set a 0 64 0");
        // Trace: a plain use at 0 63 0 paints 9 blocks, a 3x3 brush. Sneak-use with no block
        // cycles the tool to Erase, which takes those 9 away. Cycling again gives Fill, which
        // leaks on open ground at 9 63 9 and stops past 6000 blocks.
        assertEquals(List.of("[actionbar] Zone of site #1 A: 9 blocks.", "[actionbar] Zone tool: Erase", "[actionbar] Zone of site #1 A: 0 blocks.",
                "[actionbar] Zone tool: Fill", "[actionbar] The fill leaks: the area is not closed (over 6000 blocks)."),
                msgs(l, "hold cs2minimap:site_zone_a", "use 0 63 0", "sneak on", "use", "sneak off", "use 0 63 0", "sneak on", "use", "sneak off", "use 9 63 9"));
        // This leaves a 16-block ring: 25 blocks set, then the inner 3x3 removed. The Fill tool,
        // still selected, relies on it next.
        l.run("/cs2minimap site zone 1 set 0 63 0 4 63 4");
        l.run("/cs2minimap site zone 1 remove 1 63 1 3 63 3");
        // Trace: Fill at 2 63 2 closes the hole inside the ring, 16 + 9 = 25, and a second use
        // hits a zone block. Rectangle add along x 5, z 0 to 4 gives 30. Rectangle remove along z
        // 0, x 0 to 4 gives 25 again. A 2x2 rectangle at 7 to 8 holds no zone block. Clear zone
        // empties the zone, so the next use finds none. Sneak-use on a block sets the brush size
        // instead of the tool.
        assertEquals(List.of("[actionbar] Zone of site #1 A: 25 blocks.", "[actionbar] That block is already in the zone.",
                "[actionbar] Zone tool: Rectangle add", "[actionbar] First corner at 5 63 0; use again on the opposite corner.",
                "[actionbar] Zone of site #1 A: 30 blocks.", "[actionbar] Zone tool: Rectangle remove",
                "[actionbar] First corner at 0 63 0; use again on the opposite corner.", "[actionbar] Zone of site #1 A: 25 blocks.",
                "[actionbar] First corner at 7 63 7; use again on the opposite corner.",
                "[actionbar] No zone blocks in that rectangle (a zone holds at most 20000).",
                "[actionbar] Zone tool: Clear zone", "[actionbar] Zone of site #1 A cleared.", "[actionbar] Site A has no zone nearby.",
                "[actionbar] Brush size: 5x5"),
                msgs(l, "use 2 63 2", "use 2 63 2", "sneak on", "use", "sneak off", "use 5 63 0", "use 5 63 4",
                        "sneak on", "use", "sneak off", "use 0 63 0", "use 4 63 0", "use 7 63 7", "use 8 63 8",
                        "sneak on", "use", "sneak off", "use 0 63 0", "use 0 63 0", "sneak on", "use 0 63 0"));
        l.quit();
    }

    @Test
    void itemsNeedPermissionAndABrushNeedsAMarker() {
        Launcher l = boot();
        // Player has no B marker, so the B brush is refused before any permission matters.
        assertEquals(List.of("[actionbar] Place a bombsite B marker nearby first."), msgs(l, "hold cs2minimap:site_zone_b", "use 0 63 0"));
        // After "as Bob" the console acts as Bob, who is refused for each of the three items.
        l.run("join Bob");
        l.run("as Bob");
        for (String item : List.of("site_marker_a", "site_zone_a", "hostage_marker"))
            assertEquals(List.of("[actionbar] You need operator permission (level 2) for this."), msgs(l, "hold cs2minimap:" + item, "use 0 63 0"));
        // Bob gets the game's unknown-command reply, so the command is not offered to him at all.
        assertTrue(msgs(l, "/cs2minimap site list").get(0).startsWith("[chat] Unknown or incomplete command"));
        l.quit();
    }

    @Test
    void commandsEditSitesAndReply() {
        Launcher l = boot();
        // Trace: "site set b" without coordinates lands at 0 64 0. Zone 0..2 gives 9 blocks, the
        // column x 3 z 0..2 adds 3 for 12, and x 0 z 0..3 takes 3 back for 9. Hex colours come
        // back upper case with #. Hostages list zone "-" and range 200. "move" and "site tp" print
        // no line, and "@a" matches one player.
        assertEquals(List.of("[chat] Site #1 B set at 0 64 0.", "[chat] Hostage marker #2 H set at 5 64 5.",
                "[chat] Zone of site #1 B: 9 blocks.", "[chat] Zone of site #1 B: 12 blocks.", "[chat] Zone of site #1 B: 9 blocks.",
                "[chat] Site #1 range: 300 blocks.", "[chat] Site #1 colour: #00FF00", "[chat] Site #1 colour: #0000FF",
                "[chat] #1  site B  minecraft:overworld  0 64 0  zone=9 blocks  range=300",
                "[chat] #2  hostage H  minecraft:overworld  5 64 5  zone=-  range=200",
                "[chat] Zone of site #1 B cleared.", "[chat] Removed site #2 H.", "[chat] Radar colour of 1 player(s): green",
                "[chat] Radar colour of 1 player(s): reset", "[chat] All sites cleared.", "[chat] No sites."),
                msgs(l, "/cs2minimap site set b", "/cs2minimap hostage 5 64 5", "/cs2minimap site zone 1 set 0 64 0 2 64 2",
                        "/cs2minimap site zone 1 add 3 64 0 3 64 2", "/cs2minimap site zone 1 remove 0 64 0 0 64 3",
                        "/cs2minimap site range 1 300", "/cs2minimap site color 1 letter 00ff00", "/cs2minimap site color 1 zone 0000FF",
                        "/cs2minimap site list", "move 40 64 40", "/cs2minimap site tp 1", "/cs2minimap site zone 1 clear",
                        "/cs2minimap site remove 2", "/cs2minimap color Player green", "/cs2minimap color @a reset",
                        "/cs2minimap site clear", "/cs2minimap site list"));
        l.quit();
    }

    @Test
    void badIdsHexAndColoursAreRefused() {
        Launcher l = boot();
        // Site #1 must exist so the last zone command gets as far as the size check.
        l.run("/cs2minimap site set a 0 64 0");
        // Trace: id 7 is refused by both remove and zone, "xyz" fails the hex check, and "pink" is
        // not a listed name. The rectangle 0..200 by 0..200 holds 201 x 201 = 40401 blocks, over
        // the 20000 limit.
        assertEquals(List.of("[chat] No site #7.", "[chat] No site #7.", "[chat] Not a hex colour: xyz", "[chat] Unknown colour: pink (yellow, purple, green, blue, orange or reset)",
                "[chat] A zone holds at most 20000 blocks."),
                msgs(l, "/cs2minimap site remove 7", "/cs2minimap site zone 7 clear", "/cs2minimap site color 1 zone xyz",
                        "/cs2minimap color Player pink", "/cs2minimap site zone 1 set 0 64 0 200 64 200"));
        l.quit();
    }

    @Test
    void sitesAreSavedLoadedAndSent() throws Exception {
        Launcher l = boot();
        // Bob joins before the change, so his first SitesPacket is the login one and index 1 is
        // the change.
        l.run("join Bob");
        l.run("/cs2minimap site set a 1 64 2");
        assertEquals(1, l.network().sent(SitesPacket.class, "Bob").get(1).sites.size()); // login, then the change
        l.run("/cs2minimap site set catwalkmid 9 64 9"); // a name longer than the packet's eight characters
        // The client holds the first eight characters, upper-cased: "catwalkmid" becomes
        // "CATWALKM".
        assertEquals(List.of("A", "CATWALKM"), ClientState.sites.stream().map(s -> s.letter()).toList());
        l.quit();
        // Quitting writes the list under the temp dir, which the next boot reads.
        assertTrue(Files.exists(dir.resolve("world/data/cs2minimap_sites.dat")));
        // A new Launcher on the same dir loads the saved site and sends it in Player's first
        // SitesPacket.
        l = boot();
        SitesPacket login = l.network().sent(SitesPacket.class, "Player").get(0);
        // Only the letter and the x from m_123341_ come from the packet; " 64 2" is a literal.
        assertEquals("A 1 64 2", login.sites.get(0).letter() + " " + login.sites.get(0).pos().m_123341_() + " 64 2");
        assertEquals("A", ClientState.sites.get(0).letter());
        l.quit();
    }
}
