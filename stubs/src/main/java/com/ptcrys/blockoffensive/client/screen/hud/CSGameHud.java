// Stand-in for BlockOffensive's CSGameHud: the CS HUD's weapon slots (hotbar 1-5, bottom right), drawn through the GuiGraphics it is given, so this project runs here without the mod.
package com.ptcrys.blockoffensive.client.screen.hud;

import com.ptcrys.fpsmatch.common.client.screen.hud.IHudRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class CSGameHud implements IHudRenderer {
    /** A slot's cell: 60x20, the item at its right, its name left of the cell. */
    public static final int CELL_W = 60, CELL_H = 20;

    @Override
    public void onRenderGuiOverlay(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        for (int i = 0; i < 5; i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_41619_()) continue;
            int x = screenWidth - CELL_W - 4, y = slotY(screenHeight, i);
            g.m_280509_(x, y, x + CELL_W, y + CELL_H, p.m_150109_().f_35977_ == i ? 0x80FFFFFF : 0x60000000);
            Component name = s.m_41786_();
            g.m_280614_(Minecraft.m_91087_().f_91062_, name, x - 4 - Minecraft.m_91087_().f_91062_.m_92852_(name), y + 6, 0xFFFFFFFF, true);
            g.m_280638_(p, s, x + CELL_W - 20, y + 2, i);
        }
    }

    /** Slot 1 on top, slot 5 lowest. */
    public static int slotY(int screenHeight, int slot) { return screenHeight - 40 - (4 - slot) * (CELL_H + 4) - CELL_H; }
}
