package com.renlelia;

import static com.renlelia.CrosshairEditorTest.item;
import static com.renlelia.CrosshairEditorTest.row;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.renlelia.client.SprayCompat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** XH-05 and XH-06 (the parts without TACZ): the HUD crosshair. The window's centre is (960, 540). */
class HudCrosshairTest {
    static final int GREEN = 0xFF85FF00, WHITE = 0xFFFFFFFF;

    @TempDir
    Path dir;
    Launcher l;

    Launcher boot() { return l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    @AfterEach
    void quit() { l.quit(); }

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
        for (int x = 950; x < 970; x++) assertNotEquals(WHITE, f.getRGB(x, 540), "no vanilla crosshair");
        l.run("key p");
        l.run(row(0));
        l.run(item(0, 1));
        l.run("key p");
        assertEquals(0xFF00FF00, shot().getRGB(955, 540), "disabled: the vanilla place is free again (Custom Crosshair Mod's cross takes it)");
    }

    @Test
    void movingWidensADynamicStyle() throws Exception {
        boot();
        l.run("key p");
        l.run(row(1));
        l.run(item(1, 5));
        l.run("key p");
        l.run("tick");
        assertEquals(GREEN, shot().getRGB(955, 540));
        l.run("move 0.5 80 0.5");
        l.run("tick");
        Thread.sleep(150);
        BufferedImage f = shot();
        assertNotEquals(GREEN, f.getRGB(955, 540), "in the air the gap opens");
        assertEquals(GREEN, f.getRGB(950, 540));
    }

    @Test
    void readsZalvabexsSprayApi() {
        boot();
        assertArrayEquals(new double[] { 0, 0 }, SprayCompat.offset(), "no gun held: no follow offset");
        assertFalse(SprayCompat.hideCrosshair());
    }
}
