// Stand-in for Minecraft 1.20.1's Screen, so this project runs here without the game.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component f_96539_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Sets up the screen for the window size, firing ScreenEvent.Init.Pre/Post around init(), as Forge does. */
    public final void m_6574_(Minecraft mc, int width, int height) {
        this.f_96541_ = mc;
        this.f_96547_ = mc.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget))) {
            m_169413_();
            m_7856_();
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
        }
    }

    protected void m_7856_() {}

    public void m_86600_() {}

    public void m_7861_() {}

    public void added() {}

    public boolean m_7043_() { return true; }

    public boolean m_6913_() { return true; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_7400_(List<Path> files) {}

    @Override
    public List<? extends GuiEventListener> m_6702_() { return children; }

    public List<Renderable> renderables() { return renderables; }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T w) {
        renderables.add(w);
        children.add(w);
        return w;
    }

    protected <T extends Renderable> T addRenderableOnly(T r) {
        renderables.add(r);
        return r;
    }

    protected <T extends GuiEventListener & NarratableEntry> T m_7787_(T w) {
        children.add(w);
        return w;
    }

    private void addEventWidget(GuiEventListener l) {
        if (l instanceof Renderable r) renderables.add(r);
        children.add(l);
    }

    protected void removeWidget(GuiEventListener l) {
        if (l instanceof Renderable r) renderables.remove(r);
        children.remove(l);
    }

    protected void m_169413_() {
        renderables.clear();
        children.clear();
        m_7522_(null);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(g, mx, my, pt);
    }

    public void m_280273_(GuiGraphics g) {
        // With no level this stub fills a flat brown, unlike Minecraft, which tiles the dirt
        // background texture.
        if (f_96541_ != null && f_96541_.f_91073_ != null) g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
        else g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF3C2A1E);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(this, g));
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        // Tab and arrow keys reach the children unchanged here, unlike Minecraft, which uses them
        // to move focus between widgets.
        return super.m_7933_(key, scan, mods);
    }

    /**
     * Control is checked on every system here, unlike Minecraft, which checks the Command keys
     * instead on macOS.
     */
    public static boolean m_96637_() { return Minecraft.m_91087_().keyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || Minecraft.m_91087_().keyDown(GLFW.GLFW_KEY_RIGHT_CONTROL); }

    public static boolean m_96638_() { return Minecraft.m_91087_().keyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || Minecraft.m_91087_().keyDown(GLFW.GLFW_KEY_RIGHT_SHIFT); }

    public static boolean m_96639_() { return Minecraft.m_91087_().keyDown(GLFW.GLFW_KEY_LEFT_ALT) || Minecraft.m_91087_().keyDown(GLFW.GLFW_KEY_RIGHT_ALT); }

    public Minecraft getMinecraft() { return f_96541_; }
}
