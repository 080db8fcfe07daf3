// Stand-in for Minecraft 1.20.1's ContainerEventHandler: routes input to children, focus and dragging, so this project runs here without the game.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> m_6702_();

    boolean isDragging();

    void setDragging(boolean v);

    @Nullable
    GuiEventListener getFocused();

    void m_7522_(@Nullable GuiEventListener l);

    default Optional<GuiEventListener> getChildAt(double x, double y) {
        for (GuiEventListener l : m_6702_()) if (l.m_5953_(x, y)) return Optional.of(l);
        return Optional.empty();
    }

    @Override
    default boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener l : List.copyOf(m_6702_())) {
            if (l.m_6375_(x, y, button)) {
                m_7522_(l);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean m_6348_(double x, double y, int button) {
        setDragging(false);
        return getChildAt(x, y).filter(l -> l.m_6348_(x, y, button)).isPresent();
    }

    @Override
    default boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return getFocused() != null && isDragging() && button == 0 && getFocused().m_7979_(x, y, button, dx, dy);
    }

    @Override
    default boolean m_6050_(double x, double y, double delta) {
        return getChildAt(x, y).filter(l -> l.m_6050_(x, y, delta)).isPresent();
    }

    @Override
    default boolean m_7933_(int key, int scan, int mods) { return getFocused() != null && getFocused().m_7933_(key, scan, mods); }

    @Override
    default boolean m_7920_(int key, int scan, int mods) { return getFocused() != null && getFocused().m_7920_(key, scan, mods); }

    @Override
    default boolean m_5534_(char c, int mods) { return getFocused() != null && getFocused().m_5534_(c, mods); }
}
