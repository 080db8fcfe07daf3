// Stand-in for FPSMatch's IHudRenderer: a game type's HUD, drawn each frame while the player is in a map of that type, so this project runs here without the mod.
package com.ptcrys.fpsmatch.common.client.screen.hud;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public interface IHudRenderer {
    void onRenderGuiOverlay(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
