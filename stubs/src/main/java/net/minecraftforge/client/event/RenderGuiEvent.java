// Stand-in for Forge's RenderGuiEvent, so this project runs here without the game.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final Window window;
    private final GuiGraphics g;
    private final float partialTick;

    protected RenderGuiEvent(Window window, GuiGraphics g, float partialTick) {
        this.window = window; this.g = g; this.partialTick = partialTick;
    }

    public Window getWindow() { return window; }

    public GuiGraphics getGuiGraphics() { return g; }

    public float getPartialTick() { return partialTick; }

    @Cancelable
    public static class Pre extends RenderGuiEvent {
        public Pre(Window w, GuiGraphics g, float pt) { super(w, g, pt); }
    }

    public static class Post extends RenderGuiEvent {
        public Post(Window w, GuiGraphics g, float pt) { super(w, g, pt); }
    }
}
