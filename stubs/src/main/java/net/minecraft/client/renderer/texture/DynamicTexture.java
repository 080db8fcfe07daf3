// Stand-in for Minecraft 1.20.1's DynamicTexture (a texture from pixels in memory), so this project runs here without the game.
package net.minecraft.client.renderer.texture;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    @Nullable private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public DynamicTexture(int width, int height, boolean calloc) { this(new NativeImage(width, height, calloc)); }

    @Nullable
    public NativeImage m_117991_() { return pixels; }

    /** Would send the pixels to the GPU (none here). */
    public void m_117985_() {}

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        releaseId();
    }
}
