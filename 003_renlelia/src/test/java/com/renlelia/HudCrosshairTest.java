/*
 * Reads screenshot pixels around the window centre to check the HUD crosshair. It must replace the
 * default cross, and a dynamic style must open its gap when moving or firing a gun. Aiming must
 * leave only the ADS dot, and follow-recoil must shift it by a spray pattern. The gun config's
 * crosshair must be set to EMPTY and restored. Guns, aiming and shots come from "/standin tacz"
 * commands, and config files are written under dir/config before boot.
 */
package com.renlelia;

import static com.renlelia.CrosshairEditorTest.item;
import static com.renlelia.CrosshairEditorTest.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import com.renlelia.client.SprayCompat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** XH-05, XH-06, XH-08: the HUD crosshair, with TACZ's and zalvabex's stand-ins. The window's centre is (960, 540). */
class HudCrosshairTest {
    /**
     * Full ARGB values, as getRGB returns them.
     */
    static final int GREEN = 0xFF85FF00, WHITE = 0xFFFFFFFF;

    @TempDir
    Path dir;
    Launcher l;

    Launcher boot() { return l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    @AfterEach
    void quit() { l.quit(); }

    /**
     * Each call overwrites hud.png and reads it back.
     */
    BufferedImage shot() throws Exception {
        l.run("shot " + dir.resolve("hud.png"));
        return ImageIO.read(dir.resolve("hud.png").toFile());
    }

    @Test
    void replacesTheVanillaCrosshair() throws Exception {
        boot();
        l.run("tick");
        BufferedImage f = shot();
        assertEquals(GREEN, f.getRGB(955, 540), "the left arm: gap 3, length 5");
        // x 950 to 969 on the centre row must hold no WHITE pixel.
        for (int x = 950; x < 970; x++) assertNotEquals(WHITE, f.getRGB(x, 540), "no vanilla crosshair");
        l.run("key p");
        l.run(row(0));
        // Row 0 entry 1 turns the crosshair off.
        l.run(item(0, 1));
        l.run("key p");
        assertEquals(0xFF00FF00, shot().getRGB(955, 540), "disabled: the vanilla place is free again (Custom Crosshair Mod's cross takes it)");
    }

    @Test
    void movingWidensADynamicStyle() throws Exception {
        boot();
        l.run("key p");
        l.run(row(1));
        // Row 1 entry 5 is DYNAMIC_CROSS.
        l.run(item(1, 5));
        l.run("key p");
        l.run("tick");
        assertEquals(GREEN, shot().getRGB(955, 540));
        // y 80 puts the player in the air; after a tick and 150 ms the left arm starts further
        // out, at 950.
        l.run("move 0.5 80 0.5");
        l.run("tick");
        Thread.sleep(150);
        BufferedImage f = shot();
        assertNotEquals(GREEN, f.getRGB(955, 540), "in the air the gap opens");
        assertEquals(GREEN, f.getRGB(950, 540));
    }

    /** zalvabex lets every gun aim, and its follow target holds for 2 s after a shot. */
    void zalvabexConfig() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/zalvabex-client.toml"), "[aim]\nblockAimForOtherGuns = false\n[viewmodel]\nrecoverDelay = 2.0\n");
    }

    @Test
    void attackWithAGunKicksADynamicStyle() throws Exception {
        boot();
        l.run("key p");
        l.run(row(1));
        l.run(item(1, 5));
        l.run("key p");
        // Six presses with an empty hand leave the gap at 3.
        l.run("press attack 6");
        Thread.sleep(150);
        assertEquals(GREEN, shot().getRGB(955, 540), "no gun: no kick");
        l.run("/standin tacz give mcs2:cs_ak");
        Thread.sleep(150); // the shot's frame then eases by its longest step (0.1 s) on any machine; later frames ease it back
        l.run("press attack 1");
        BufferedImage f = shot();
        assertNotEquals(GREEN, f.getRGB(955, 540), "the shots open the gap");
        assertEquals(GREEN, f.getRGB(950, 540));
    }

    @Test
    void aimingWithAGunDrawsOnlyTheAdsDot() throws Exception {
        zalvabexConfig();
        boot();
        l.run("/standin tacz give mcs2:cs_ak");
        // Aiming leaves GREEN at the centre pixel, the dot, and none at 955, the arm.
        l.run("/standin tacz aim true");
        l.run("tick");
        BufferedImage f = shot();
        assertEquals(GREEN, f.getRGB(960, 540));
        assertNotEquals(GREEN, f.getRGB(955, 540), "no arms");
    }

    @Test
    void followRecoilMovesByZalvabexsSprayOffset() throws Exception {
        zalvabexConfig();
        Files.createDirectories(dir.resolve("config/zalvabex"));
        // A two-step pattern for mcs2:cs_ak, which the follow offset is taken from.
        Files.writeString(dir.resolve("config/zalvabex/patterns.json"), "{\"guns\":{\"mcs2:cs_ak\":{\"pattern\":[[0,0],[3,0]]}}}");
        boot();
        l.run("key p");
        l.run(row(11));
        // Row 11 entry 0 turns follow-recoil on.
        l.run(item(11, 0));
        l.run("key p");
        l.run("/standin tacz give mcs2:cs_ak");
        l.run("/standin tacz shoot 2");
        l.run("tick 3");
        Thread.sleep(100);
        BufferedImage f = shot();
        assertNotEquals(GREEN, f.getRGB(955, 540));
        // the 2nd shot climbs 2.9 degrees: tan(2.9) * 540 / tan(35) = 39 px up
        assertTrue(IntStream.range(498, 506).anyMatch(y -> f.getRGB(955, y) == GREEN));
    }

    @Test
    void taczsOwnCrosshairIsOffWhileRenleliasIsOn() throws Exception {
        // toml's CrosshairType is replaced; backup keeps the value it had.
        Path toml = dir.resolve("config/tacz-client.toml"), backup = dir.resolve("config/renlelia-tacz-backup.txt");
        Files.createDirectories(toml.getParent());
        Files.writeString(toml, "[render]\nCrosshairType = \"SQUARE_5\"\n");
        boot();
        l.run("tick 21"); // renlelia reads TACZ's config about once a second
        assertTrue(Files.readString(toml).contains("CrosshairType = \"EMPTY\""));
        // The backup holds the bare old value, without key or quotes.
        assertEquals("SQUARE_5", Files.readString(backup));
        l.run("key p");
        l.run(row(0));
        l.run(item(0, 1));
        // Turning the crosshair off writes SQUARE_5 back and deletes the backup.
        l.run("key p");
        assertTrue(Files.readString(toml).contains("CrosshairType = \"SQUARE_5\""));
        assertFalse(Files.exists(backup));
    }

    @Test
    void readsZalvabexsSprayApi() {
        boot();
        // With no gun held the offset is {0, 0} and the crosshair is not hidden.
        assertArrayEquals(new double[] { 0, 0 }, SprayCompat.offset(), "no gun held: no follow offset");
        assertFalse(SprayCompat.hideCrosshair());
    }
}
