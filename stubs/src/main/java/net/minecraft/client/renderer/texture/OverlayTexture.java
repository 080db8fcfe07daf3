// Stand-in for Minecraft 1.20.1's OverlayTexture, so this project runs here without the game.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = pack(0, 10);

    public static int pack(int u, int v) { return u | v << 16; }
}
