/*
 * Lays out the minimap settings as one column of widgets, each ROW pixels below the last, and
 * passes each widget to a consumer supplied by the caller. Boolean rows come from toggle, the
 * corner row cycles through Corner.values(), and numeric rows use the private Slider class. Every
 * widget writes its change straight into MinimapSettings through a setter callback; nothing is
 * saved here. build returns the next free y, so the caller can place more widgets under the
 * column.
 */
package com.ixbevo.cs2minimap.client;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.network.chat.Component;

/**
 * Builds the minimap setting widgets (toggles + sliders) as a single column.
 */
public final class MinimapSettingsPanel {

    /**
     * ROW is the vertical step between rows and HEIGHT is the widget height, which leaves a 4-px
     * gap between rows.
     */
    public static final int ROW = 24;
    public static final int HEIGHT = 20;

    private MinimapSettingsPanel() {
    }

    /**
     * Adds the widgets starting at ({@code col}, {@code y}) using
     * {@code width}-px rows, registering each via {@code add}. Returns the
     * y just below the last row.
     */
    public static int build(int col, int y, int width, Consumer<AbstractWidget> add) {
        // Initial values are read from MinimapSettings when build runs, so a rebuilt panel shows
        // the current settings.
        add.accept(toggle(col, y, width, "enabled", MinimapSettings.isEnabled(), MinimapSettings::setEnabled));
        y += ROW;
        add.accept(toggle(col, y, width, "rotate", MinimapSettings.isRotate(), MinimapSettings::setRotate));
        y += ROW;
        // Each Corner constant is labelled with the key cs2minimap.corner. plus its lowercase enum
        // name, and the chosen value is stored as soon as it is picked.
        add.accept(CycleButton.<Corner>m_168894_(c -> Component.m_237115_("cs2minimap.corner." + c.name().toLowerCase()))
                .m_168961_(Corner.values()).m_168948_(MinimapSettings.getCorner())
                .m_168936_(col, y, width, HEIGHT, Component.m_237115_("cs2minimap.setting.corner"),
                        (btn, val) -> MinimapSettings.setCorner(val)));
        y += ROW;
        // Percent sliders round before storing: Math.round turns 23.6 into 24, and the label
        // applies the same rounding.
        add.accept(slider(col, y, width, 10.0, 40.0, MinimapSettings.getSizePercent(),
                v -> MinimapSettings.setSizePercent((int) Math.round(v)),
                v -> Component.m_237115_("cs2minimap.setting.size").m_130946_(": " + Math.round(v) + "%")));
        y += ROW;
        add.accept(slider(col, y, width, 10.0, 100.0, MinimapSettings.getOpacityPercent(),
                v -> MinimapSettings.setOpacityPercent((int) Math.round(v)),
                v -> Component.m_237115_("cs2minimap.setting.opacity").m_130946_(": " + Math.round(v) + "%")));
        y += ROW;
        // Zoom snaps to steps of 0.05 by rounding v*20: v = 1.234 gives 24.68, which rounds to 25,
        // so 1.25 is stored. The label rounds the same way, so it shows the stored value.
        add.accept(slider(col, y, width, 0.5, 4.0, MinimapSettings.getZoom(),
                v -> MinimapSettings.setZoom(Math.round(v * 20.0) / 20.0),
                v -> Component.m_237115_("cs2minimap.setting.zoom").m_130946_(String.format(": x%.2f", Math.round(v * 20.0) / 20.0))));
        y += ROW;
        add.accept(toggle(col, y, width, "show_enemies", MinimapSettings.isShowEnemies(), MinimapSettings::setShowEnemies));
        y += ROW;
        add.accept(toggle(col, y, width, "show_deaths", MinimapSettings.isShowDeaths(), MinimapSettings::setShowDeaths));
        y += ROW;
        // Death time snaps to half seconds: v = 7.3 gives 14.6, which rounds to 15, so 7.5 is
        // stored.
        add.accept(slider(col, y, width, 1.0, 15.0, MinimapSettings.getDeathSeconds(),
                v -> MinimapSettings.setDeathSeconds(Math.round(v * 2.0) / 2.0),
                v -> Component.m_237115_("cs2minimap.setting.death_seconds")
                        .m_130946_(String.format(": %.1f", Math.round(v * 2.0) / 2.0))));
        y += ROW;
        add.accept(toggle(col, y, width, "show_sites", MinimapSettings.isShowSites(), MinimapSettings::setShowSites));
        y += ROW;
        add.accept(toggle(col, y, width, "show_site_label", MinimapSettings.isShowSiteLabel(), MinimapSettings::setShowSiteLabel));
        y += ROW;
        // Eleven rows are added, so the result is the start y plus 264; from y = 34 it is 298.
        return y;
    }

    private static AbstractWidget toggle(int x, int y, int w, String key, boolean initial, Consumer<Boolean> setter) {
        return CycleButton.m_168916_(initial)
                .m_168936_(x, y, w, HEIGHT, Component.m_237115_("cs2minimap.setting." + key), (btn, val) -> setter.accept(val));
    }

    private static AbstractWidget slider(int x, int y, int w, double min, double max, double current,
                                         DoubleConsumer setter, DoubleFunction<Component> label) {
        return new Slider(x, y, w, HEIGHT, min, max, current, setter, label);
    }

    /** A lightweight slider over a non-integer range with a custom value->label. */
    private static final class Slider extends AbstractSliderButton {
        private final double min;
        private final double max;
        private final DoubleConsumer setter;
        private final DoubleFunction<Component> label;

        Slider(int x, int y, int w, int h, double min, double max, double current,
               DoubleConsumer setter, DoubleFunction<Component> label) {
            // The last argument scales current into 0..1 against min and max: zoom 1.0 over
            // 0.5..4.0 gives 0.5 / 3.5, about 0.143. Every call in build passes a max above its
            // min, so the division is defined.
            super(x, y, w, h, Component.m_237119_(), (current - min) / (max - min));
            this.min = min;
            this.max = max;
            this.setter = setter;
            this.label = label;
            // The null guard in m_5695_ turns any call made before the fields are set into a
            // no-op, so this call puts the first label on the slider.
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            // called from the super constructor before the label is assigned
            if (label == null) return;
            m_93666_(label.apply(min + (max - min) * this.f_93577_));
        }

        @Override
        protected void m_5697_() {
            // This reverses the constructor's scaling of f_93577_ in the same way the label does,
            // so the setter and the text start from one number; rounding is left to the setter
            // that build passes in.
            setter.accept(min + (max - min) * this.f_93577_);
        }
    }
}
