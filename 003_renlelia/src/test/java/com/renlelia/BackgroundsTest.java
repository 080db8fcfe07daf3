/*
 * Checks the preview backgrounds of the crosshair editor, judged by one screenshot pixel at (600,
 * 80). A dropped image is copied under renlelia/backgrounds and shown. The arrows cycle between
 * the built-ins and the player's images, and x deletes the shown image. A dropped non-image file
 * is refused with a sound and not copied.
 */
package com.renlelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** XH-04: preview backgrounds, built-in and the player's own images. */
class BackgroundsTest {
    @TempDir
    Path dir;
    Launcher l;

    @Test
    void ownImagesAreAddedCycledAndDeleted() throws Exception {
        l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        // Folder under the temp dir where dropped images are copied.
        Path bgs = dir.resolve("renlelia/backgrounds");
        l.run("key p");
        // The colour before any drop, compared again once the arrow wraps round.
        int blank = preview();
        l.run("drop " + image("red.png", 0xFF0000));
        assertTrue(Files.exists(bgs.resolve("red.png")));
        assertEquals(0xFF0000, preview());
        l.run("click 788 80");
        assertEquals(blank, preview(), "the arrow wraps round to the first built-in (missing art: a blank placeholder)");
        l.run("click 170 80");
        assertEquals(0xFF0000, preview());
        l.run("click 788 22");
        assertFalse(Files.exists(bgs.resolve("red.png")), "x deletes the shown image");
        // With the player's image gone, another x click gives only the click sound and an [open]
        // line for the backgrounds folder.
        assertEquals(List.of("[sound] minecraft:ui.button.click 0.20", "[open] " + bgs), // the hover sound over + is throttled on the clock
                l.run("click 788 22").stream().filter(s -> !s.equals(CrosshairEditorTest.HOVER)).toList());
        Path txt = Files.writeString(dir.resolve("notes.txt"), "not an image");
        // The text file brings only the bass sound.
        assertEquals(List.of("[sound] minecraft:block.note_block.bass 0.18"), l.run("drop " + txt));
        assertFalse(Files.exists(bgs.resolve("notes.txt")));
        l.run("drop " + image("sea.jpg", 0x0000FF));
        assertTrue(Files.exists(bgs.resolve("sea.jpg")));
        // JPEG is lossy, so only the blue channel is checked, above 0xE0.
        assertTrue((preview() & 0xFF) > 0xE0);
        l.quit();
    }

    private Path image(String name, int rgb) throws Exception {
        // Fills a 64x32 RGB image with one colour and writes it under dir, as PNG for ".png" names
        // and JPEG for any other.
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        File f = dir.resolve(name).toFile();
        ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", f);
        return f.toPath();
    }

    /** The preview's colour away from its crosshair and buttons, once the slide has ended. */
    private int preview() throws Exception {
        // Four ticks 110 ms apart, about 440 ms in all, pass before the shot.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(110);
            l.run("tick");
        }
        l.run("shot " + dir.resolve("shot.png"));
        // Alpha is masked off so the value compares with plain RGB colours.
        return ImageIO.read(dir.resolve("shot.png").toFile()).getRGB(600, 80) & 0xFFFFFF;
    }
}
