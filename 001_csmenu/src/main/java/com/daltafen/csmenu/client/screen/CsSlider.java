/*
 * Flat slider that passes its value to a DoubleConsumer from m_5697_ and draws its own track, fill
 * and knob; the other overridden hooks have empty bodies. The enabled flag is written to f_93623_,
 * which the drawing code reads to grey out the fill and knob and to suppress the hover highlight.
 */
package com.daltafen.csmenu.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public class CsSlider extends AbstractSliderButton {
    private final java.util.function.DoubleConsumer onChange;

    public CsSlider(int x, int y, int w, int h, double value, boolean enabled,
                    java.util.function.DoubleConsumer onChange) {
        super(x, y, w, h, Component.m_237119_(), value);
        this.onChange = onChange;
        this.f_93623_ = enabled;
    }

    @Override protected void m_5695_() {}

    @Override protected void m_5697_() {
        onChange.accept(this.f_93577_);
    }

    @Override public void m_7435_(SoundManager handler) {}

    @Override public void m_7691_(double mouseX, double mouseY) {}

    @Override public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        int cy = this.m_252907_() + this.f_93619_ / 2;
        boolean hot = this.f_93623_ && (this.m_274382_() || this.m_93696_());
        gfx.m_280509_(this.m_252754_(), cy - 2, this.m_252754_() + this.f_93618_, cy + 2, 0xff3a3d44);
        // Fill width is the widget width times the value f_93577_, expected in 0..1; e.g. 200 wide
        // at 0.3 gives 60 pixels.
        int fw = (int) Math.round(this.f_93618_ * this.f_93577_);
        if (fw > 0) gfx.m_280509_(this.m_252754_(), cy - 2, this.m_252754_() + fw, cy + 2, this.f_93623_ ? 0xffffffff : 0xff5a5d64);
        // The 4-pixel knob is centred on the end of the fill but clamped to the track, so fw=0
        // puts it at x and fw=width puts it at x+width-4.
        int kx = this.m_252754_() + Math.max(0, Math.min(this.f_93618_ - 4, fw - 2));
        gfx.m_280509_(kx, cy - 6, kx + 4, cy + 6, !this.f_93623_ ? 0xff5a5d64 : (hot ? 0xffffffff : 0xffe0e3e8));
    }
}
