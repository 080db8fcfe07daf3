// Stand-in for Minecraft 1.20.1's PauseScreen, so this project runs here without the game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237113_("Game Menu"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void m_7856_() {
        // Only two buttons are added, unlike Minecraft's pause menu, which also offers options,
        // statistics and other entries.
        if (!showPauseMenu) return;
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Game"), b -> f_96541_.m_91152_(null))
                .m_252987_(f_96543_ / 2 - 102, f_96544_ / 4 + 24 - 16, 204, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Save and Quit to Title"), b -> standin.Launcher.current().disconnect())
                .m_252987_(f_96543_ / 2 - 102, f_96544_ / 4 + 120 - 16, 204, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 40, 0xFFFFFF);
        super.m_88315_(g, mx, my, pt);
    }
}
