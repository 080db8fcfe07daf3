/*
 * Checks the HUD radar end to end in one Launcher session. A site is set by command, then the
 * client's world-map texture is read back pixel by pixel. A stone column placed at one spot must
 * change the map there and nowhere else. Screenshots count pixels of one colour in the top-left
 * corner to show the site letter, before and after the m key.
 */
package com.ixbevo.cs2minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbevo.cs2minimap.client.WorldMapCache;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** MAP-01/02: the HUD radar each frame, its world map built from the loaded chunks (own JVM: the map texture is static). */
class RadarHudTest {
    @TempDir
    Path dir;

    @Test
    void radarIsDrawnEachFrameFromTheLoadedChunks() throws Exception {
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("/cs2minimap site set a 5 64 -5");
        l.run("tick 2");
        // The texture is looked up once by WorldMapCache.TEXTURE_ID, and the same NativeImage is
        // read again after later ticks, so the map is updated in place.
        NativeImage map = l.client().m_91097_().pixelsOf(WorldMapCache.TEXTURE_ID);
        // On flat ground pixels (3, 3) and (10, 10) start equal; (3, 3) is where the stone column
        // goes and (10, 10) is the untouched control.
        int floor = map.getPixelRGBA(3, 3);
        assertEquals(floor, map.getPixelRGBA(10, 10));
        // Four stone blocks, y 64 to 67, at x 3 z 3, placed on the level returned by m_129783_
        // with flag 3.
        for (int y = 64; y < 68; y++) l.server().m_129783_().setBlock(new BlockPos(3, y, 3), Blocks.STONE.defaultBlockState(), 3);
        l.run("tick 2");
        assertNotEquals(floor, map.getPixelRGBA(3, 3));
        assertEquals(floor, map.getPixelRGBA(10, 10));
        assertTrue(letterPixels(l) > 0); // the site letter in the radar's top-left corner
        // After the m key the letter count must fall to zero.
        l.run("key m");
        assertEquals(0, letterPixels(l));
        l.quit();
    }

    private int letterPixels(Launcher l) throws Exception {
        l.run("shot " + dir.resolve("f.png"));
        BufferedImage img = ImageIO.read(dir.resolve("f.png").toFile());
        int n = 0;
        // Only the 300x300 top-left area is scanned, counting pixels whose RGB, with alpha masked
        // off, is exactly 0xE9B63A.
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) if ((img.getRGB(x, y) & 0xFFFFFF) == 0xE9B63A) n++;
        return n;
    }
}
