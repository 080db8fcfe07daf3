// Stand-in for Minecraft 1.20.1's CycleButton, so this project runs here without the game.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final OnValueChange<T> onChange;
    private final boolean onlyValue;
    private int index;

    private CycleButton(int x, int y, int w, int h, Component caption, List<T> values, int index, Function<T, Component> stringifier,
                        OnValueChange<T> onChange, boolean onlyValue) {
        super(x, y, w, h, Component.m_237119_());
        this.caption = caption; this.values = values; this.index = index; this.stringifier = stringifier;
        this.onChange = onChange; this.onlyValue = onlyValue;
        updateMessage();
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> stringifier) { return new Builder<>(stringifier); }

    public static Builder<Boolean> m_168916_(boolean initial) {
        return new Builder<Boolean>(b -> Component.m_237115_(b ? "options.on" : "options.off")).m_168961_(true, false).m_168948_(initial);
    }

    private void updateMessage() {
        Component v = stringifier.apply(getValue());
        m_93666_(onlyValue ? v : Component.m_237119_().m_7220_(caption).m_130946_(": ").m_7220_(v));
    }

    public T getValue() { return values.get(index); }

    public void setValue(T v) {
        int i = values.indexOf(v);
        if (i >= 0) {
            index = i;
            updateMessage();
        }
    }

    @Override
    public void onClick(double mx, double my) {
        // Alt is ignored here, while Minecraft can switch to an alternate value list while Alt is
        // held.
        index = (index + (net.minecraft.client.gui.screens.Screen.m_96638_() ? values.size() - 1 : 1)) % values.size();
        updateMessage();
        onChange.onValueChange(this, getValue());
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        // A flat fill is drawn here, unlike Minecraft, which draws the button texture.
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, m_274382_() ? 0xFF7A7A9A : 0xFF5A5A5A);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, 0xFFFFFF);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> stringifier;
        private List<T> values = new ArrayList<>();
        private T initial;
        /**
         * No method here sets this, so built buttons always show caption and value, while
         * Minecraft's builder offers a call to show only the value.
         */
        private boolean onlyValue;

        public Builder(Function<T, Component> stringifier) { this.stringifier = stringifier; }

        @SafeVarargs
        public final Builder<T> m_168961_(T... vs) {
            values = Arrays.asList(vs);
            return this;
        }

        public Builder<T> m_168948_(T v) {
            initial = v;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int w, int h, Component caption, OnValueChange<T> onChange) {
            int i = initial == null ? 0 : Math.max(0, values.indexOf(initial));
            return new CycleButton<>(x, y, w, h, caption, values, i, stringifier, onChange, onlyValue);
        }

        public CycleButton<T> m_168936_(int x, int y, int w, int h, Component caption) { return m_168936_(x, y, w, h, caption, (b, v) -> {}); }
    }
}
