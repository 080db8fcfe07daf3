/*
 * Keeps one static, ordered list of background textures: the built-in entries first, then custom
 * images loaded from the game-directory folder. reload() lists the folder, reuses entries whose
 * path and modified time still match, builds the rest through load(), evicts textures of entries
 * no longer present, and swaps in the new custom tail. importFile and delete change the folder and
 * then call reload(), so custom indices can shift after either. Custom indices start at BUILTIN,
 * which holds only once ensureBuiltins has run.
 */
package com.renlelia.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Panorama library with directory sync.
 *
 * Indices [0, BUILTIN) are the shipped bg0..bg3.png. Indices [BUILTIN, n) are
 * custom background images. A scan runs on reload() and after every
 * import/delete. Stale textures are evicted so no memory leaks across rescans.
 *
 * Oversized source images are halved repeatedly, then fit to TEX_WxTEX_H with
 * the excess cropped. No user image hits the GPU past TEX_W wide, so
 * resolution is uniform.
 */
public final class BackgroundManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final int TEX_W = 1024;
    public static final int TEX_H = 256;
    public static final int BUILTIN = 4;
    public static final int MAX_CUSTOM = 12;
    /**
     * 20L << 20 is 20 * 1,048,576 = 20,971,520 bytes, checked both when importing and before
     * decoding.
     */
    private static final long MAX_BYTES = 20L << 20;
    /**
     * Checked only after decoding, so a small file with huge dimensions is still read before it is
     * rejected.
     */
    private static final int MAX_DIM = 8192;

    /**
     * One texture slot; file and dyn are null for built-ins, which is what isCustom tests.
     */
    public static final class Entry {
        public final ResourceLocation tex;
        final Path file;      // null = built-in
        /**
         * Last-modified time in milliseconds; together with file it decides whether reload can
         * reuse the entry.
         */
        final long modified;
        final DynamicTexture dyn; // null = built-in
        Entry(ResourceLocation tex, Path file, long modified, DynamicTexture dyn) {
            this.tex = tex; this.file = file; this.modified = modified; this.dyn = dyn;
        }
        public boolean isCustom() { return file != null; }
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static boolean builtinsReady;

    private BackgroundManager() {}

    public static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("renlelia").resolve("backgrounds");
    }

    public static int size() { return ENTRIES.size(); }

    public static Entry get(int i) {
        // Wraps the index, so with 6 entries get(-1) gives entry 5 and get(7) gives entry 1;
        // max(1, …) avoids modulo by zero, but an empty list still throws
        // IndexOutOfBoundsException.
        return ENTRIES.get(Math.floorMod(i, Math.max(1, ENTRIES.size())));
    }

    // ---- scan ----

    private static void ensureBuiltins() {
        if (builtinsReady) return;
        Minecraft mc = Minecraft.m_91087_();
        for (int i = 0; i < BUILTIN; i++) {
            ResourceLocation rl = new ResourceLocation("renlelia", "textures/gui/bg" + i + ".png");
            // Built-ins get the same m_117960_(true, false) call that load() makes on each custom
            // texture.
            mc.m_91097_().m_118506_(rl).m_117960_(true, false);
            ENTRIES.add(new Entry(rl, null, 0, null));
        }
        builtinsReady = true;
    }

    /** Re-scan the folder: reload changed files, drop removed ones. */
    public static void reload() {
        ensureBuiltins();
        Minecraft mc = Minecraft.m_91087_();

        // Snapshot of the current custom entries; matched ones are removed as the scan goes, so
        // whatever remains afterwards is stale.
        List<Entry> old = new ArrayList<>(ENTRIES.subList(BUILTIN, ENTRIES.size()));
        List<Entry> fresh = new ArrayList<>();

        try {
            Files.createDirectories(dir());
            List<Path> files;
            try (Stream<Path> s = Files.list(dir())) {
                // Sorted by path and cut to MAX_CUSTOM, so files past the twelfth are ignored but
                // left on disk.
                files = s.filter(Files::isRegularFile).filter(BackgroundManager::isImage)
                        .sorted().limit(MAX_CUSTOM).toList();
            }
            for (Path f : files) {
                long mod = Files.getLastModifiedTime(f).toMillis();
                Entry keep = null;
                // Reuse needs both the same path and the same time; a file edited in place gets a
                // new time, is reloaded, and its old entry stays in old to be evicted.
                for (Entry e : old) if (e.file.equals(f) && e.modified == mod) { keep = e; break; }
                if (keep != null) {
                    old.remove(keep);
                    fresh.add(keep);
                } else {
                    Entry e = load(f, mod);
                    // Files that fail to load are skipped, so custom indices count only loaded
                    // images.
                    if (e != null) fresh.add(e);
                }
            }
        } catch (IOException ex) {
            // On a scan error fresh keeps what loaded so far, and every unmatched old entry is
            // still evicted below.
            LOGGER.warn("Could not scan backgrounds folder", ex);
        }

        // Eviction runs before the list is rebuilt, while the stale entries are still reachable
        // here.
        for (Entry e : old) mc.m_91097_().m_118513_(e.tex);

        while (ENTRIES.size() > BUILTIN) ENTRIES.remove(ENTRIES.size() - 1);
        ENTRIES.addAll(fresh);
    }

    private static boolean isImage(Path p) {
        String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
        // Lower-casing with Locale.ROOT makes "BG.PNG" match regardless of system locale.
        return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg");
    }

    /** Smooth 2:1 downscale using bilinear filtering. */
    private static BufferedImage halve(BufferedImage src, int w, int h) {
        // Callers pass halved sizes with integer division, so an odd width such as 1001 becomes
        // 500.
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    private static Entry load(Path file, long modified) {
        try {
            // Size is checked before decoding so oversized files are never read into memory.
            if (Files.size(file) > MAX_BYTES) return null;
            BufferedImage src = ImageIO.read(file.toFile());
            // ImageIO.read gives null for a format it cannot decode, which is treated like an
            // oversized image.
            if (src == null || src.getWidth() > MAX_DIM || src.getHeight() > MAX_DIM) return null;

            // Fill first, then crop the overflow.
            double scale = Math.max((double) TEX_W / src.getWidth(), (double) TEX_H / src.getHeight());
            // For 2048x2048, scale = max(0.5, 0.125) = 0.5, so sw = sh = 1024; ceil keeps both at
            // least TEX_W by TEX_H.
            int sw = (int) Math.ceil(src.getWidth() * scale);
            int sh = (int) Math.ceil(src.getHeight() * scale);

            BufferedImage cur = src;
            // For 8000x2000, sw=1024 and sh=256: halves to 4000x1000, then 2000x500, and stops
            // because 2000 is not above 2048.
            while (cur.getWidth() > sw * 2 && cur.getHeight() > sh * 2) {
                cur = halve(cur, cur.getWidth() / 2, cur.getHeight() / 2);
            }

            BufferedImage out = new BufferedImage(TEX_W, TEX_H, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setColor(new Color(32, 32, 32));
            // The dark gray lies under the image, so it shows through any transparent source
            // pixels.
            g.fillRect(0, 0, TEX_W, TEX_H);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // Offsets turn negative when the image overflows: for the 2048x2048 case y =
            // (256-1024)/2 = -384, cropping top and bottom equally.
            g.drawImage(cur, (TEX_W - sw) / 2, (TEX_H - sh) / 2, sw, sh, null);
            g.dispose();

            // Upload directly: AWT packs as 0xAARRGGBB, NativeImage.Format.RGBA wants ABGR.
            NativeImage ni = new NativeImage(NativeImage.Format.RGBA, TEX_W, TEX_H, false);
            for (int y = 0; y < TEX_H; y++) {
                for (int x = 0; x < TEX_W; x++) {
                    int argb = out.getRGB(x, y);
                    int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
                    // Alpha is forced opaque and red and blue are swapped: 0x80112233 becomes
                    // 0xFF332211.
                    ni.m_84988_(x, y, 0xFF000000 | (b << 16) | (gg << 8) | r);
                }
            }
            DynamicTexture dt = new DynamicTexture(ni);
            // The name hashes the path string and appends the modified time in hex, so an edited
            // file gets a new name.
            ResourceLocation rl = new ResourceLocation("renlelia",
                    "custom_bg/" + Integer.toHexString(file.toString().hashCode()) + "_" + Long.toHexString(modified));
            Minecraft.m_91087_().m_91097_().m_118495_(rl, dt);
            dt.m_117960_(true, false);
            return new Entry(rl, file, modified, dt);
        } catch (Throwable t) {
            LOGGER.warn("Could not load background {}", file, t);
            return null;
        }
    }

    // ---- import / delete ----

    /** Copy an external image into the folder, rescan. Returns the new index, or -1. */
    public static int importFile(Path src) {
        try {
            ensureBuiltins();
            if (!Files.isRegularFile(src) || !isImage(src) || Files.size(src) > MAX_BYTES) return -1;
            Files.createDirectories(dir());
            // Characters outside letters, digits, dot, underscore and hyphen become underscores:
            // "my photo (1).png" becomes "my_photo__1_.png".
            String name = src.getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
            Path target = dir().resolve(name);
            // isImage guarantees an extension, so lastIndexOf('.') is found; bg.png collides to
            // bg_1.png, then bg_2.png.
            for (int n = 1; Files.exists(target); n++) {
                int dot = name.lastIndexOf('.');
                target = dir().resolve(name.substring(0, dot) + "_" + n + name.substring(dot));
            }
            Files.copy(src, target, StandardCopyOption.COPY_ATTRIBUTES);
            reload();
            // Gives -1 if the copy sorts past the first MAX_CUSTOM files or failed to load.
            for (int i = BUILTIN; i < ENTRIES.size(); i++) if (ENTRIES.get(i).file.equals(target)) return i;
            return -1;
        } catch (Throwable t) {
            LOGGER.warn("Could not import background {}", src, t);
            return -1;
        }
    }

    public static void delete(int index) {
        if (index < BUILTIN || index >= ENTRIES.size()) return; // built-ins are protected
        // A failed delete is only logged; reload still runs.
        try { Files.deleteIfExists(ENTRIES.get(index).file); } catch (IOException e) { LOGGER.warn("Could not delete background", e); }
        reload();
    }
}
