/*
 * Drives a launcher against a temporary directory to check the changelog. The first test seeds a
 * two-entry changelog and a client config that has seen only the older entry. It checks that the
 * newer entry appears over the main menu once the splash is skipped, that the seen id advances and
 * is written on quit, and that a non-owner cannot use the reset and edit forms of the command. The
 * second test saves a document the way the editor does, reloads it from the config copy, and
 * checks which entries count as unseen for several last-seen ids.
 */
package com.daltafen.csmenu.client.changelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.client.CsClientHudTest;
import com.daltafen.csmenu.client.CsClientSettings;
import com.daltafen.csmenu.client.screen.CsChangelogScreen;
import com.daltafen.csmenu.client.screen.CsMainMenuScreen;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-32: the changelog after the splash, /cschangelog, and its owner-only reset and editor. */
class CsChangelogTest {
    private static final String TWO = "=== 1.1 ===\ndate: 2027-01-02\ntitle.en: Second\n@en\nNew cases.\n\n"
            + "=== 1.0 ===\ntitle.en: First release\n@en\nMain menu.\n";

    @TempDir
    Path dir;

    /**
     * Console output goes to a null stream, so only the lines returned by run are inspected.
     */
    private Launcher boot() { return Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    @Test
    void newEntryShownAfterTheSplashCommandsOwnerOnly() throws Exception {
        Files.createDirectories(dir.resolve("config/csmenu_changelog"));
        Files.writeString(dir.resolve("config/csmenu_changelog/changelog.txt"), TWO);
        // Marks 1.0 as already seen, so only the 1.1 entry is new when the client starts.
        Files.writeString(dir.resolve("config/csmenu_client.json"), "{\"lastChangelog\":\"1.0\"}");
        Launcher l = boot();
        // Eleven ticks pass the point where the splash opens, so the space key has a splash to
        // skip.
        l.run("tick 11");
        l.run("key space"); // skip the splash
        CsClientHudTest.waitFor(l, () -> l.client().f_91080_ instanceof CsChangelogScreen);
        assertInstanceOf(CsMainMenuScreen.class, ((CsChangelogScreen) l.client().f_91080_).parentScreen());
        // Showing the entry advances the remembered id at once, before the screen is closed.
        assertEquals("1.1", CsClientSettings.lastChangelog);

        l.run("key esc");
        l.run("/cschangelog");
        l.run("tick");
        // Opened by the command, the screen has no parent, unlike the automatic one that returns
        // to the main menu.
        assertNull(((CsChangelogScreen) l.client().f_91080_).parentScreen()); // all entries, on demand
        assertFalse(CsChangelogScreen.canEdit()); // Player is not the owner
        // For a non-owner both subcommands fail with the generic argument error.
        for (String sub : List.of("reset", "edit"))
            assertEquals("[chat] Incorrect argument for command", l.run("/cschangelog " + sub).get(0));
        l.quit();
        // Quitting writes the advanced id back to the client config file.
        assertTrue(Files.readString(dir.resolve("config/csmenu_client.json")).contains("\"lastChangelog\":\"1.1\""));
    }

    @Test
    void editorSavePathAndWhatCountsAsNew() {
        Launcher l = boot();
        CsChangelog.Doc doc = CsChangelog.loadDoc(); // the mod's own file
        // With nothing saved yet, loading falls back to the file bundled in the mod, marked by
        // fromConfig being false.
        assertFalse(doc.fromConfig);
        doc = new CsChangelog.Doc(); // what the owner's editor holds, saved as it saves
        CsChangelog.parse(TWO, doc);
        doc.entries.get(0).list("en").add("Fixed the wheel.");
        // A null result is the success case of save.
        assertNull(CsChangelog.save(doc));
        CsChangelog.Doc back = CsChangelog.loadDoc();
        assertTrue(back.fromConfig);
        // Serializing what was saved and what was read back must give the same text.
        assertEquals(CsChangelog.serialize(doc), CsChangelog.serialize(back));
        assertEquals(List.of("New cases.", "Fixed the wheel."), back.entries.get(0).body());

        CsClientSettings.ensureLoaded();
        // Each pair is a last-seen id and the expected comma-joined unseen ids: with 1.0 seen only
        // 1.1 is new, with 1.1 seen nothing is, and with no id seen the result is just 1.1 rather
        // than both entries.
        for (String[] c : new String[][] {{"1.0", "1.1"}, {"1.1", ""}, {"", "1.1"}}) {
            CsClientSettings.lastChangelog = c[0];
            assertEquals(c[1], String.join(",", CsChangelog.unseen(back.entries).stream().map(e -> e.id).toList()));
        }
        l.quit();
    }
}
