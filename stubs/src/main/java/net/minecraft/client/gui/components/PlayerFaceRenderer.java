// Stand-in for Minecraft 1.20.1's PlayerFaceRenderer, so this project runs here without the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    public static void m_280354_(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {
        g.m_280411_(skin, x, y, size, size, 8, 8, 8, 8, 64, 64);
        g.m_280411_(skin, x, y, size, size, 40, 8, 8, 8, 64, 64);
    }
}
