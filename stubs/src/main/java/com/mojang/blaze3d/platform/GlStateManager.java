// Stand-in for Mojang's GlStateManager: GL calls do nothing here (no GPU), so this project runs here without the game.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static void _texParameter(int target, int name, int value) {}
}
