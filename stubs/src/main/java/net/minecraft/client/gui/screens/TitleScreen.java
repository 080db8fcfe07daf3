// Stand-in for Minecraft 1.20.1's TitleScreen, so this project runs here without the game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.m_237113_("Minecraft")); }

    @Override
    protected void m_7856_() {
        // Only a Singleplayer button is added, unlike Minecraft's title screen, which has several
        // more.
        m_142416_(Button.m_253074_(Component.m_237113_("Singleplayer"), b -> standin.Launcher.current().connect())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 48, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280653_(f_96547_, Component.m_237113_("MINECRAFT"), f_96543_ / 2, 30, 0xFFFFFF);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_6913_() { return false; }

    @Override
    public boolean m_7043_() { return false; }
}
