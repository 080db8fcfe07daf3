// Stand-in for Mojang's NativeImage: an int pixel array (ABGR, as the game keeps it), PNG read and written through ImageIO, so this project runs here without the game.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }

    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean calloc) { this(Format.RGBA, width, height, calloc); }

    /**
     * Format and calloc are ignored: every image is one Java int per pixel, whereas the game sizes
     * native memory by the format's channel count.
     */
    public NativeImage(Format format, int width, int height, boolean calloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a PNG or JPEG image");
        NativeImage n = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < n.height; y++)
            for (int x = 0; x < n.width; x++) n.pixels[y * n.width + x] = swap(img.getRGB(x, y));
        return n;
    }

    /** ARGB <-> ABGR: red and blue change places. */
    private static int swap(int c) { return c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF; }

    private void check() { if (pixels == null) throw new IllegalStateException("Image is not allocated."); }

    public int m_84982_() { return width; }

    public int m_85084_() { return height; }

    public int getPixelRGBA(int x, int y) {
        check();
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return pixels[y * width + x];
    }

    public void m_84988_(int x, int y, int abgr) {
        check();
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        pixels[y * width + x] = abgr;
    }

    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) m_84988_(i, j, abgr);
    }

    public void copyFrom(NativeImage other) {
        check();
        // Flat arrays are copied with no format check, unlike the game, which rejects an image of
        // another format.
        System.arraycopy(other.pixels, 0, pixels, 0, Math.min(pixels.length, other.pixels.length));
    }

    public BufferedImage toBufferedImage() {
        check();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, swap(pixels[y * width + x]));
        return img;
    }

    @Override
    public void close() { pixels = null; }
}
