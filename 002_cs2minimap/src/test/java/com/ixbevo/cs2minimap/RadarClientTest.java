/*
 * Checks the minimap's client side: keys that toggle, zoom and open settings, the settings screen
 * and its saved file, the creative tab's items and the radar state cleared on logout. Each test
 * boots a fresh client in its own temp dir, so the config file starts from the defaults each time.
 */
package com.ixbevo.cs2minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbevo.cs2minimap.client.ClientState;
import com.ixbevo.cs2minimap.client.Corner;
import com.ixbevo.cs2minimap.client.MinimapSettings;
import com.ixbevo.cs2minimap.client.MinimapSettingsScreen;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** MAP-03, MAP-04, MAP-13: keys, the settings screen and its file, the creative tab, logout. */
class RadarClientTest {
    @TempDir
    Path dir;

    private Launcher boot() { return Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    private String config() throws Exception { return Files.readString(dir.resolve("config/cs2minimap-client.toml")); }

    @Test
    void keysToggleZoomAndOpenSettings() throws Exception {
        Launcher l = boot();
        l.run("key m");
        assertFalse(MinimapSettings.isEnabled());
        assertTrue(config().contains("enabled = false"));
        // One press writes 1.25 to the file at once.
        l.run("key =");
        assertTrue(config().contains("zoom = 1.25"));
        // Fourteen presses are enough to hit the upper limit, so the value shows the 4.0 clamp;
        // the same goes for the 0.5 floor below.
        for (int i = 0; i < 14; i++) l.run("key =");
        assertEquals(4.0, MinimapSettings.getZoom());
        for (int i = 0; i < 14; i++) l.run("key -");
        assertEquals(0.5, MinimapSettings.getZoom());
        assertTrue(config().contains("zoom = 0.5"));
        l.run("key n");
        assertTrue(l.client().f_91080_ instanceof MinimapSettingsScreen);
        l.quit();
    }

    @Test
    void settingsScreenChangesAtOnceAndSavesOnDone() throws Exception {
        Launcher l = boot();
        l.run("key n");
        // Clicks are in screen coordinates: the toggle, the corner button, the size slider's right
        // end and a drag to the opacity slider's left end.
        l.run("click 480 44");   // Radar: ON -> OFF
        l.run("click 480 92");   // corner
        l.run("click 586 116");  // size slider, right end
        l.run("drag 500 140 374 140"); // opacity slider, left end
        assertFalse(MinimapSettings.isEnabled());
        assertEquals(Corner.TOP_RIGHT, MinimapSettings.getCorner());
        assertEquals(40, MinimapSettings.getSizePercent());
        assertEquals(10, MinimapSettings.getOpacityPercent());
        // Settings change at once but the file still holds the old size until the screen closes.
        assertTrue(config().contains("size = 22"));
        // Closing with Escape saves, writing size 40.
        l.run("key esc");
        assertNull(l.client().f_91080_);
        assertTrue(config().contains("size = 40"));
        l.quit();
        // A fresh boot reads the saved corner and opacity back.
        l = boot();
        assertEquals(Corner.TOP_RIGHT, MinimapSettings.getCorner());
        assertEquals(10, MinimapSettings.getOpacityPercent());
        l.quit();
    }

    @Test
    void creativeTabListsTheItemsAndLogoutClearsTheRadar() {
        Launcher l = boot();
        assertEquals(List.of("cs2minimap:site_marker_a", "cs2minimap:site_marker_b", "cs2minimap:site_zone_a", "cs2minimap:site_zone_b",
                "cs2minimap:hostage_marker"), ModItems.TAB.get().getDisplayItems().stream().map(ItemStack::toString).map(s -> s.substring(2)).toList());
        l.run("/cs2minimap site set a");
        assertEquals(1, ClientState.sites.size());
        // Disconnecting clears the site set above from the client's state.
        l.run("disconnect");
        assertTrue(ClientState.sites.isEmpty());
        l.quit();
    }
}
