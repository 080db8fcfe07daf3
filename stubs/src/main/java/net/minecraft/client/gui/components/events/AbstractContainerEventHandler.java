// Stand-in for Minecraft 1.20.1's AbstractContainerEventHandler, so this project runs here without the game.
package net.minecraft.client.gui.components.events;

import javax.annotation.Nullable;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    @Nullable private GuiEventListener focused;
    private boolean dragging;

    @Override
    public boolean isDragging() { return dragging; }

    @Override
    public void setDragging(boolean v) { dragging = v; }

    @Nullable
    @Override
    public GuiEventListener getFocused() { return focused; }

    @Override
    public void m_7522_(@Nullable GuiEventListener l) {
        if (focused != null) focused.m_93692_(false);
        if (l != null) l.m_93692_(true);
        focused = l;
    }

    @Override
    public void m_93692_(boolean f) {}

    @Override
    public boolean m_93696_() { return false; }
}
