// Stand-in for Minecraft 1.20.1's AbstractWidget, so this project runs here without the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Has none of the game's tooltip or narration support: render never updates a tooltip, and there
 * is no abstract narration method for subclasses to fill in.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    public static final SoundEvent CLICK = SoundEvent.m_262824_(new ResourceLocation("ui.button.click"));

    private int x, y;
    protected int f_93618_, f_93619_;
    private Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean isHovered;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        if (!f_93624_) return;
        isHovered = mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
        m_87963_(g, mx, my, pt);
    }

    protected abstract void m_87963_(GuiGraphics g, int mx, int my, float pt);

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public void m_252865_(int v) { x = v; }

    public void m_253211_(int v) { y = v; }

    public int m_5711_() { return f_93618_; }

    public int m_93694_() { return f_93619_; }

    public void m_93674_(int w) { f_93618_ = w; }

    public Component m_6035_() { return message; }

    public void m_93666_(Component c) { message = c; }

    public boolean m_274382_() { return isHovered; }

    public boolean isActive() { return f_93624_ && f_93623_; }

    @Override
    public void m_93692_(boolean f) { focused = f; }

    @Override
    public boolean m_93696_() { return focused; }

    protected boolean isValidClickButton(int button) { return button == 0; }

    protected boolean clicked(double mx, double my) { return f_93623_ && f_93624_ && m_5953_(mx, my); }

    @Override
    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    public void onClick(double mx, double my) {}

    public void m_7691_(double mx, double my) {}

    protected void onDrag(double mx, double my, double dx, double dy) {}

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (f_93623_ && f_93624_ && isValidClickButton(button) && clicked(mx, my)) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            onClick(mx, my);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (isValidClickButton(button)) {
            m_7691_(mx, my);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (isValidClickButton(button)) {
            onDrag(mx, my, dx, dy);
            return true;
        }
        return false;
    }

    public void m_7435_(SoundManager sounds) { sounds.m_120367_(SimpleSoundInstance.forUI(CLICK, 1.0F)); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + x + " " + y + " " + f_93618_ + " " + f_93619_ + " '" + (message == null ? "" : message.getString()) + "'";
    }
}
