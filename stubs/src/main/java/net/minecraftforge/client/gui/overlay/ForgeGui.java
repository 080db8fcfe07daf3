// Stand-in for Forge's ForgeGui (the HUD), so this project runs here without the game.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Gui;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui extends Gui {
    public ForgeGui(Minecraft mc) { super(mc); }

    public Minecraft getMinecraft() { return minecraft; }

    public Font getFont() { return minecraft.f_91062_; }

    /** The vanilla HUD parts, in plain shapes: a crosshair and a hotbar. */
    public void renderVanilla(VanillaGuiOverlay which, GuiGraphics g, int w, int h) {
        switch (which) {
            case CROSSHAIR -> {
                if (minecraft.f_91066_.m_92176_().m_90612_()) {
                    g.m_280509_(w / 2 - 4, h / 2, w / 2 + 5, h / 2 + 1, 0xFFFFFFFF);
                    g.m_280509_(w / 2, h / 2 - 4, w / 2 + 1, h / 2 + 5, 0xFFFFFFFF);
                }
            }
            case HOTBAR -> {
                g.m_280509_(w / 2 - 91, h - 22, w / 2 + 91, h, 0x80000000);
                if (minecraft.f_91074_ != null) {
                    int sel = minecraft.f_91074_.m_150109_().f_35977_;
                    g.m_280509_(w / 2 - 91 + sel * 20, h - 22, w / 2 - 91 + sel * 20 + 22, h, 0x80FFFFFF);
                    for (int i = 0; i < 9; i++) g.m_280480_(minecraft.f_91074_.m_150109_().m_8020_(i), w / 2 - 88 + i * 20, h - 19);
                }
            }
            case CHAT_PANEL -> getChat().render(g, minecraft.f_91062_, h);
            // Every other vanilla part draws nothing here; the game's HUD draws each one.
            default -> { }
        }
    }
}
