// Stand-in for Minecraft 1.20.1's Button, so this project runs here without the game.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    public static final int SMALL_WIDTH = 120, DEFAULT_WIDTH = 150, DEFAULT_HEIGHT = 20;
    protected static final CreateNarration f_252438_ = Supplier::get;

    protected final OnPress onPress;
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int w, int h, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, w, h, message);
        this.onPress = onPress;
        this.createNarration = narration;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override
    public void onClick(double mx, double my) { onPress(); }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (!f_93623_ || !f_93624_) return false;
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        // Flat fills stand in for drawing, darker when inactive and bluish when hovered, unlike
        // Minecraft, which draws the button from its widget texture.
        int bg = !f_93623_ ? 0xFF2A2A2A : m_274382_() ? 0xFF7A7A9A : 0xFF5A5A5A;
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        g.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1, bg);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2,
                f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> def);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder width(int w) {
            width = w;
            return this;
        }

        public Builder m_252987_(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            return this;
        }

        /**
         * Built buttons always get the default narration, as this builder has no setter for
         * narration or a tooltip, unlike Minecraft's builder.
         */
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress, f_252438_); }
    }
}
