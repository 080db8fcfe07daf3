/*
 * Drives the crosshair editor screen by clicks, drags, typing and keys at fixed GUI coordinates,
 * then reads the live CrosshairConfig from ClientState.get() to check each edit. row(i) clicks row
 * i's control and item(row, k) clicks entry k of the list that opens below it, so item follows
 * row. Each test boots its own Launcher into l, and quit() runs after it. Other test classes reuse
 * row, item, cfg, HOVER and sounds.
 */
package com.renlelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import com.renlelia.client.ClientState;
import com.renlelia.client.CrosshairScreen;
import com.renlelia.config.CrosshairConfig;
import com.renlelia.config.CrosshairStyle;

import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** XH-01, XH-02, XH-03, XH-09: the crosshair editor, run from the console as a player would. */
class CrosshairEditorTest {
    // GUI coordinates (960x540): rows start at y=200, 24 high; dropdowns and number boxes end near x=796.
    static final String CANCEL = "click 370 158", RESET = "click 430 158", SHARE = "click 269 158", IMPORT = "click 320 158";
    /**
     * The hover sound at volume 0.05, filtered out of sound checks because its throttle depends on
     * the wall clock.
     */
    static final String HOVER = "[sound] minecraft:ui.button.click 0.05";

    @TempDir
    Path dir;
    Launcher l;

    /**
     * Row i is hit at y 212 + 24i, the middle of its 24-high row from y 200; row 7 is at 380.
     */
    static String row(int i) { return "click 780 " + (212 + 24 * i); }

    /**
     * List entries are 18 high, the first at 232 + 24·row; row 1 entry 5 is at 232 + 24 + 90 =
     * 346.
     */
    static String item(int row, int k) { return "click 770 " + (232 + 24 * row + 18 * k); }

    static CrosshairConfig cfg() { return ClientState.get(); }

    /**
     * Keeps the Launcher in l for quit().
     */
    Launcher boot() { return l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    @AfterEach
    void quit() { l.quit(); }

    @Test
    void keyPOpensAndClosesTheEditor() {
        boot();
        // Trace: p opens and closes the editor, and Esc closes it too. The next Esc brings up the
        // pause screen, and p over it leaves the pause screen in place.
        l.run("key p");
        assertInstanceOf(CrosshairScreen.class, l.client().f_91080_);
        l.run("key p");
        assertNull(l.client().f_91080_);
        l.run("key p");
        l.run("key esc");
        assertNull(l.client().f_91080_);
        l.run("key esc");
        l.run("key p");
        assertInstanceOf(PauseScreen.class, l.client().f_91080_);
    }

    @Test
    void editsChangeTheLiveCrosshairCancelAndReset() {
        boot();
        l.run("key p");
        l.run(row(1));
        l.run(item(1, 5));
        assertEquals(CrosshairStyle.DYNAMIC_CROSS, cfg().style);
        // Closing and reopening with p keeps the style chosen before.
        l.run("key p");
        l.run("key p");
        // y 332 is row 5, thickness; dragging to x 900 pushes it to 10.
        l.run("drag 600 332 900 332");
        assertEquals(10f, cfg().thickness);
        l.run(row(7));
        // The letter is dropped, leaving 99.
        l.run("type 9a9");
        l.run("key enter");
        assertEquals(20f, cfg().gap, "99 is clamped to the gap's range, the letter refused");
        // y 260 is row 2, which opens the colour picker used below.
        l.run("click 770 260");
        l.run("click 310 302");
        assertEquals(0xFFFF0000, cfg().color, "the hue strip changes the colour at once");
        l.run("key enter");
        assertEquals(0xFFFF0000, cfg().color);
        // Cancel brings back the colour, thickness and gap from when this session opened; the
        // style was set in the earlier session, so it stays.
        l.run(CANCEL);
        assertEquals(CrosshairStyle.DYNAMIC_CROSS, cfg().style);
        assertEquals(new CrosshairConfig().color, cfg().color);
        assertEquals(2f, cfg().thickness);
        assertEquals(3f, cfg().gap);
        // Reset gives every field a new CrosshairConfig's value, compared through toTag.
        l.run(RESET);
        assertEquals(new CrosshairConfig().toTag(), cfg().toTag());
    }

    @Test
    void typedValuesKeepToTheRowsRange() {
        boot();
        l.run("key p");
        l.run(row(5));
        // Row 5 takes no minus sign, so "-5" becomes 5.
        l.run("type -5");
        l.run("key enter");
        assertEquals(5f, cfg().thickness, "no minus sign for a row that cannot go below 0");
        l.run(row(7));
        // Row 7, the gap, accepts a minus sign; whichever way the comma is read, the value is
        // below -10 and is clamped there.
        l.run("type -15,5");
        l.run("key enter");
        assertEquals(-10f, cfg().gap);
        l.run(row(7));
        l.run("type 1.25");
        l.run("key esc");
        assertEquals(-10f, cfg().gap, "Esc drops the edit");
    }

    @Test
    void pickerHexFieldGivesExactlyThatColour() {
        boot();
        l.run("key p");
        l.run("click 770 260");
        l.run("click 600 318");
        // Six backspaces empty the six hex digits.
        for (int i = 0; i < 6; i++) l.run("key backspace");
        // The g is refused, leaving 3366cc, read with full alpha.
        l.run("type 33g66cc");
        l.run("key enter");
        assertEquals(0xFF3366CC, cfg().color, "g is no hex digit");
        l.run("key esc");
        assertEquals(new CrosshairConfig().color, cfg().color, "Esc cancels the picker");
    }

    @Test
    void shareAndImportCodes() {
        boot();
        l.run("key p");
        l.run("drag 600 332 900 332");
        l.run(SHARE);
        // IMPORT after RESET brings thickness back to 10, so this string is the code Import uses.
        String code = l.client().f_91068_.m_90876_();
        assertTrue(code.startsWith("CSX1-"), code);
        l.run(RESET);
        assertEquals(2f, cfg().thickness);
        l.run(IMPORT);
        assertEquals(10f, cfg().thickness);
        // Only the first 20 characters are put back, so Import plays the bass sound and thickness
        // stays 10.
        l.client().f_91068_.m_90911_(code.substring(0, 20));
        List<String> out = l.run(IMPORT);
        assertTrue(out.contains("[sound] minecraft:block.note_block.bass 0.18"), out.toString());
        assertEquals(10f, cfg().thickness);
    }

    @Test
    void editorActionsPlayTheirSounds() throws InterruptedException {
        boot();
        assertEquals(List.of("[sound] minecraft:block.amethyst_block.chime 0.20"), sounds(l.run("key p")));
        Thread.sleep(100); // past the hover sound's 60 ms throttle
        List<String> out = l.run(row(3));
        assertEquals(List.of(HOVER, "[sound] minecraft:block.note_block.hat 0.16"), out.stream().filter(s -> s.startsWith("[sound]")).toList()); // hover, then the click
        assertEquals(List.of("[sound] minecraft:block.note_block.chime 0.18"), sounds(l.run(item(3, 2))));
        assertEquals(List.of("[sound] minecraft:ui.loom.select_pattern 0.22"), sounds(l.run(RESET)));
        assertEquals(List.of("[sound] minecraft:entity.experience_orb.pickup 0.10"), sounds(l.run(SHARE)));
        assertEquals(List.of("[sound] minecraft:block.amethyst_block.chime 0.14"), sounds(l.run("key esc")));
    }

    /** The sounds an action printed, less the hover sound: throttled on the wall clock, it comes or not by the machine's speed. */
    static List<String> sounds(List<String> lines) { return lines.stream().filter(s -> s.startsWith("[sound]") && !s.equals(HOVER)).toList(); }
}
