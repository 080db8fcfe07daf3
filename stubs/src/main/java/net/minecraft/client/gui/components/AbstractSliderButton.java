// Stand-in for Minecraft 1.20.1's AbstractSliderButton, so this project runs here without the game.
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int w, int h, Component message, double value) {
        super(x, y, w, h, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    private void setValueFromMouse(double mx) { setValue((mx - (m_252754_() + 4)) / (f_93618_ - 8)); }

    private void setValue(double v) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, v));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    @Override
    public void onClick(double mx, double my) { setValueFromMouse(mx); }

    @Override
    protected void onDrag(double mx, double my, double dx, double dy) {
        setValueFromMouse(mx);
        super.onDrag(mx, my, dx, dy);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Arrow keys always move the value in this stub; the game only lets them change it after
        // Enter or Space has put the slider into its value-changing state.
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT) {
            float step = key == GLFW.GLFW_KEY_LEFT ? -1.0F : 1.0F;
            setValue(f_93577_ + step / (f_93618_ - 8));
            return true;
        }
        return false;
    }

    @Override
    public void m_7435_(net.minecraft.client.sounds.SoundManager sounds) {}

    @Override
    public void m_7691_(double mx, double my) { super.m_7435_(Minecraft.m_91087_().m_91106_()); }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        int hx = m_252754_() + (int) (f_93577_ * (f_93618_ - 8));
        g.m_280509_(hx, m_252907_(), hx + 8, m_252907_() + f_93619_, 0xFFA0A0A0);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, 0xFFFFFF);
    }
}
