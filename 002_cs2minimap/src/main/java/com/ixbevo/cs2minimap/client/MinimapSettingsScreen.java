/*
 * Shows the MinimapSettingsPanel column and a Done button, and in m_7379_ saves the settings and
 * returns to the parent screen given to the constructor.
 */
package com.ixbevo.cs2minimap.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Standalone minimap settings screen.
 */
public class MinimapSettingsScreen extends Screen {

    @Nullable
    private final Screen parent;

    public MinimapSettingsScreen(@Nullable Screen parent) {
        super(Component.m_237115_("cs2minimap.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int w = 220;
        // This centers the w-wide column on f_96543_ / 2.
        int col = this.f_96543_ / 2 - w / 2;
        int y = MinimapSettingsPanel.build(col, 34, w, this::m_142416_);
        // The button sits 4 px below the last row, but its top is capped at 26 px above f_96544_.
        // Pressing it runs m_7379_, which saves.
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(col, Math.min(y + 4, this.f_96544_ - 26), w, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 14, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public void m_7379_() {
        // save() swallows every Throwable, so the parent screen is restored even if writing the
        // config fails.
        MinimapSettings.save();
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }
}
