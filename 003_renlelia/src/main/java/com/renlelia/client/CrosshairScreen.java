/*
 * Runs a crosshair editor screen with three parts: a background preview showing a live crosshair
 * and a looping demo of spread, a list of dropdown, slider and colour rows bound by lambdas to
 * fields of the shared CrosshairConfig, and overlay popups for dropdown lists and colour picking.
 * Each frame the render method stores every row's rectangle in rx/ry/rw, and the mouse handlers
 * hit-test against those stored rectangles. Modal state lives in the picker, editRow, openDrop and
 * dragging fields, which the input handlers check in a fixed priority order. Edits write straight
 * into cfg, while the snapshot in saved backs Cancel and decides in m_7861_ whether anything is
 * sent.
 */
package com.renlelia.client;

import com.renlelia.client.ui.ColorPickerPopup;
import com.renlelia.client.ui.UiSounds;
import com.renlelia.client.ui.UiUtil;
import com.renlelia.config.CrosshairConfig;
import com.renlelia.config.CrosshairStyle;
import com.renlelia.config.OutlineMode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class CrosshairScreen extends Screen {

    /**
     * Height of one list row in GUI units. It is used for layout, for hit boxes and as the scroll
     * distance per wheel notch.
     */
    private static final int ROW_H = 24;
    /**
     * Width of the numeric edit box at the right end of each slider row.
     */
    private static final int BOX_W = 54;
    /**
     * Source texture size that drawBg crops against, so every background is assumed to be
     * 1024x256.
     */
    private static final int TEX_W = 1024, TEX_H = 256; // texture size, 4:1
    private static final int TOP = 10;
    /**
     * Height of one entry in an open dropdown list, shared by drawing and by click-to-index
     * mapping.
     */
    private static final int ITEM_H = 18;

    /**
     * Live config object taken from ClientState, so every row edit changes it immediately.
     */
    private final CrosshairConfig cfg;
    /**
     * Snapshot taken when the screen is constructed and refreshed in m_7861_ after a send. Cancel
     * restores cfg from it, and m_7861_ compares against it to detect changes.
     */
    private final CrosshairConfig saved;
    /**
     * Spread simulation driven by the demo cycle in renderPreview. Its spread value is passed to
     * CrosshairRenderer.
     */
    private final SpreadState preview = new SpreadState();
    private final long openedNs = System.nanoTime();

    private final List<Row> rows = new ArrayList<>();
    /**
     * Eased hover factors keyed by widget id. Widgets use positive ids (arrows 10 to 13, buttons
     * 100 to 104, rows from 1000, dropdown items from 2000), and row highlights use the negated
     * row id so the two never collide.
     */
    private final Map<Integer, Float> hoverAnim = new HashMap<>();
    /**
     * One flash level per bottom button. It is set to 1 on click and decays each frame; the length
     * must match the five labels from buttonLabels.
     */
    private final float[] btnFlash = new float[5];
    /**
     * Incremented by every Row constructor to give each row a unique id and a staggered entry
     * delay.
     */
    private int rowCounter;

    private boolean dynamicPreview = true;
    private int lastKickSlot = -1;
    private boolean windowWasActive = true;
    /**
     * bgCur is the shown background, and bgPrev is the one sliding out. bgDir is +1 or -1 and sets
     * which way the slide moves.
     */
    private int bgCur = 0, bgPrev = 0, bgDir = 1;
    /**
     * Progress of the background slide from 0 to 1. A value of 1 means no transition is running,
     * so only bgCur is drawn.
     */
    private float bgT = 1f;
    private long lastFrameNs = System.nanoTime();
    /**
     * Seconds since the previous frame, capped at 0.1. Every approach() call and every timer
     * depends on it.
     */
    private float dt;
    /**
     * frameHover is the widget hovered this frame, collected by hv(). lastHover is last frame's
     * value, kept so the hover sound plays only when the hovered widget changes.
     */
    private int frameHover = -1, lastHover = -1;

    // Scroll / drag / edit / dropdown / picker state.
    private float scroll;
    /**
     * Vertical bounds of the scrolling row area, set during render. Click and scroll handlers use
     * them for hit testing.
     */
    private int listTop, listBottom;
    private Row dragging;
    private SliderRow editRow;
    private String editBuf = "";
    /**
     * True right after the edit box opens. The first typed character or Backspace then replaces
     * the whole prefilled text instead of editing it.
     */
    private boolean editFresh;
    private DropRow openDrop;
    private float dropAnim;
    private ColorPickerPopup picker;
    /**
     * cfg.color as it was before the picker opened, restored if the picker finishes without being
     * accepted.
     */
    private int pickerOriginal;
    private int flashBtn = -1;
    private Component flashText;
    /**
     * flashBtn and flashText temporarily replace one button label until flashUntil, in wall-clock
     * milliseconds.
     */
    private long flashUntil;

    public CrosshairScreen() {
        super(UiUtil.t("title"));
        this.cfg = ClientState.get();
        // Keeps an independent copy so later edits to cfg can be compared against it or rolled
        // back.
        this.saved = cfg.copy();
        buildRows();
    }

    @Override
    protected void m_7856_() {
        // Pick up background image changes; keep the selection in range.
        BackgroundManager.reload();
        // Both indices are clamped after the reload because the number of background files may
        // have shrunk.
        bgCur = Math.min(bgCur, BackgroundManager.size() - 1);
        bgPrev = Math.min(bgPrev, BackgroundManager.size() - 1);
        windowWasActive = true;
    }

    @Override
    public void m_7400_(List<Path> paths) {
        // Keeps the index of the last file that imported successfully. For example, if three files
        // are dropped and the second fails, the third file's index is shown.
        int last = -1;
        for (Path p : paths) {
            int idx = BackgroundManager.importFile(p);
            if (idx >= 0) last = idx;
        }
        if (last >= 0) {
            // Slides to the newly imported image from the right.
            setBg(last, 1);
            UiSounds.accept();
        } else {
            UiSounds.error();
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7861_() {
        UiSounds.close();
        // Runs every time, whether or not anything changed.
        TaczConfigControl.sync(cfg.enabled);
        // Tags are compared instead of objects, so only a real change in serialized settings
        // triggers a send.
        if (!cfg.toTag().equals(saved.toTag())) {
            if (Minecraft.m_91087_().m_91403_() != null) {
                // The send is skipped when m_91403_ returns null. The saved snapshot is still
                // updated below either way.
                ClientState.sendToServer(cfg);
            }
            saved.copyFrom(cfg);
        }
    }

    // Animation helpers (dt-based, framerate independent)

    private float approach(float cur, float target, float rate) {
        // Exponential smoothing that does not depend on frame rate. At 60 fps with rate 16,
        // dt≈0.0167 gives 1-exp(-0.267)≈0.23, so the value covers about 23% of the remaining
        // distance each frame.
        return cur + (target - cur) * (1f - (float) Math.exp(-dt * rate));
    }

    /** 0..1 hover factor for a widget id; pass current hovered state. */
    private float hv(int id, boolean hovered) {
        float cur = hoverAnim.getOrDefault(id, 0f);
        cur = approach(cur, hovered ? 1f : 0f, 16f);
        hoverAnim.put(id, cur);
        if (hovered) frameHover = id;
        return cur;
    }

    // Rows

    private interface FGet { float get(); }
    private interface FSet { void set(float v); }

    /**
     * Base class for list rows. Subclasses draw their control in the right-hand column bounded by
     * rx/rw, while the label and row highlight are drawn by the screen itself.
     */
    private abstract class Row {
        final Component label;
        final int id;
        /**
         * These are written by the render loop before each row draws. click() reads them later, so
         * hit boxes follow the last rendered frame.
         */
        int rx, ry, rw; // resolved each frame
        /**
         * Eased on-screen y position. NaN means it should snap to the target without animating,
         * which happens on first show and on reappearing.
         */
        float animY = Float.NaN;
        /**
         * Entry animation progress. It starts negative so each later row waits longer: row 1
         * starts at -0.07 and row 15 at -1.05, which at 4 units per second delays it about 0.26 s.
         */
        float shown;
        boolean wasVisible;

        Row(String key) {
            this.label = UiUtil.t("row." + key);
            // rowCounter is incremented here, so the shown value below uses the
            // already-incremented count.
            this.id = 1000 + rowCounter++;
            this.shown = -rowCounter * 0.07f;
        }

        boolean visible() {
            return true;
        }

        abstract void render(GuiGraphics g, int mx, int my);

        /** @return true if the click was consumed. */
        boolean click(double mx, double my) {
            return false;
        }

        /** Drag continuation for sliders. */
        void drag(double mx) {
        }
    }

    /** Combo box row. Width animates with the selected label. */
    private final class DropRow extends Row {
        final List<Component> items;
        final IntSupplier get;
        final IntConsumer set;
        final BooleanSupplier vis;
        final BooleanSupplier enabled;
        final Component disabledText;
        /**
         * A value of -1 makes the first render snap to the target width instead of growing from
         * zero.
         */
        float boxW = -1;

        DropRow(String key, List<Component> items, IntSupplier get, IntConsumer set,
                BooleanSupplier vis, BooleanSupplier enabled, Component disabledText) {
            super(key);
            this.items = items;
            this.get = get;
            this.set = set;
            this.vis = vis;
            this.enabled = enabled;
            this.disabledText = disabledText;
        }

        @Override
        boolean visible() {
            return vis.getAsBoolean();
        }

        boolean active() {
            return enabled.getAsBoolean();
        }

        Component currentText() {
            // When disabled and a disabledText exists, that text is shown instead of the current
            // item.
            if (!active() && disabledText != null) return disabledText;
            // The index from the getter is clamped into the item list, so an out-of-range config
            // value still shows an item.
            return items.get(Math.max(0, Math.min(items.size() - 1, get.getAsInt())));
        }

        int targetW() {
            // Width follows the label and never drops below 64. The extra 40 leaves room for
            // padding and the chevron.
            return Math.max(64, f_96547_.m_92852_(currentText()) + 40);
        }

        /** Current (animated) button width, clamped to the row width. */
        int bw() {
            return Math.min(rw, Math.round(boxW));
        }

        @Override
        void render(GuiGraphics g, int mx, int my) {
            if (boxW < 0) boxW = targetW();
            // Easing toward targetW makes the box grow or shrink smoothly when the selected label
            // changes length.
            boxW = approach(boxW, targetW(), 18f);
            boolean en = active();
            int w = bw();
            // The box is right-aligned inside the row's column.
            int x = rx + rw - w;
            boolean isOpen = openDrop == this;
            // Hover is suppressed while any dropdown is open, so rows under an open list do not
            // light up.
            float h = hv(id, en && !isOpen && UiUtil.in(mx, my, x, ry + 2, w, 20) && openDrop == null);
            g.m_280509_(x, ry + 2, x + w, ry + 22,
                    en ? UiUtil.lerpColor(0xFF2B2B2B, 0xFF3C3C3C, Math.max(h, isOpen ? 1f : 0f)) : 0xFF1F1F1F);
            Component txt = currentText();
            int col = en ? 0xFFE6E6E6 : 0xFF666666;
            // Text is right-aligned, 24 units from the edge when the chevron is shown and 10 when
            // disabled.
            g.m_280614_(f_96547_, txt, x + w - (en ? 24 : 10) - f_96547_.m_92852_(txt), ry + 8, col, false);
            if (en) {
                UiUtil.chevron(g, x + w - 11, ry + 9, 0xFFE6E6E6, isOpen);
            }
        }

        @Override
        boolean click(double mx, double my) {
            int w = bw();
            int x = rx + rw - w;
            // A disabled row never opens. When it does open, dropAnim restarts the reveal
            // animation from zero.
            if (active() && UiUtil.in(mx, my, x, ry + 2, w, 20)) {
                openDrop = this;
                dropAnim = 0f;
                UiSounds.dropdownOpen();
                return true;
            }
            return false;
        }
    }

    /** Slider with draggable handle + inline editable number box. */
    private final class SliderRow extends Row {
        final float[] range;
        final float step;
        final FGet getter;
        final FSet setter;
        final BooleanSupplier vis;
        /**
         * Value shown on screen, eased toward the real value. The number box prints the real
         * value, not this one.
         */
        float disp = Float.NaN;

        SliderRow(String key, float[] range, float step, FGet getter, FSet setter, BooleanSupplier vis) {
            super(key);
            this.range = range;
            this.step = step;
            this.getter = getter;
            this.setter = setter;
            this.vis = vis;
        }

        @Override
        boolean visible() {
            return vis.getAsBoolean();
        }

        int trackW() {
            // The track takes the column width minus the number box and a 12-unit gap.
            return rw - BOX_W - 12;
        }

        @Override
        void render(GuiGraphics g, int mx, int my) {
            float val = getter.get();
            if (Float.isNaN(disp)) disp = val;
            // The handle follows faster while it is being dragged, at rate 40 instead of 20.
            disp = approach(disp, val, dragging == this ? 40f : 20f);
            int tw = trackW();
            // Fraction of the way through the range, clamped to 0..1 for drawing. For example,
            // range [0, 10] with disp 2.5 gives 0.25.
            float frac = (disp - range[0]) / (range[1] - range[0]);
            frac = Math.max(0f, Math.min(1f, frac));
            int ty = ry + 11;
            int tx = rx + Math.round(frac * tw);
            g.m_280509_(rx, ty, rx + tw, ty + 3, 0x55FFFFFF);
            g.m_280509_(rx, ty, tx, ty + 3, 0xFFB5B5B5);
            // The hover area is 4 units wider than the track on each side so the handle is easy to
            // grab at either end. Hover stays on while dragging even if the mouse leaves.
            float h = hv(id, dragging == this || UiUtil.in(mx, my, rx - 4, ry, tw + 8, ROW_H));
            int half = 3 + Math.round(h * 1.5f);
            g.m_280509_(tx - half, ry + 5, tx + half, ry + 19, UiUtil.lerpColor(0xFFC9C9C9, 0xFFFFFFFF, h));
            int bx = rx + rw - BOX_W;
            g.m_280509_(bx, ry + 2, bx + BOX_W, ry + 22, 0xFF1B1B1B);
            UiUtil.border(g, bx, ry + 2, BOX_W, 20, editRow == this ? 0xFFFFFFFF : 0xFF3A3A3A);
            // While editing, the buffer is shown with a trailing underscore as a caret.
            String txt = editRow == this ? editBuf + "_" : UiUtil.fmt(val);
            g.m_280056_(f_96547_, txt, bx + BOX_W - 6 - f_96547_.m_92895_(txt), ry + 8, 0xFFE6E6E6, false);
        }

        @Override
        boolean click(double mx, double my) {
            int bx = rx + rw - BOX_W;
            if (UiUtil.in(mx, my, bx, ry + 2, BOX_W, 20)) {
                UiSounds.click();
                editRow = this;
                // The box is prefilled with the formatted current value. editFresh makes the first
                // key replace it.
                editBuf = UiUtil.fmt(getter.get());
                editFresh = true;
                return true;
            }
            if (UiUtil.in(mx, my, rx - 4, ry, trackW() + 8, ROW_H)) {
                // Starts a drag and immediately moves the value to the click position.
                dragging = this;
                drag(mx);
                return true;
            }
            return false;
        }

        @Override
        void drag(double mx) {
            // Worked example with range [0, 10], step 0.5 and a 200-unit track: mx-rx=73 gives
            // frac 0.365 and v=3.65. Then 3.65/0.5=7.3 rounds to 7, so v becomes 3.5.
            float frac = (float) ((mx - rx) / trackW());
            frac = Math.max(0f, Math.min(1f, frac));
            float v = range[0] + frac * (range[1] - range[0]);
            v = range[0] + Math.round((v - range[0]) / step) * step;
            float before = getter.get();
            apply(v);
            // The slide sound plays only when the snapped value actually changed, so moving within
            // one step stays silent.
            if (getter.get() != before) UiSounds.slide(frac);
        }

        void apply(float v) {
            // Clamps to the range, then rounds to two decimals before storing. This applies to
            // both dragged and typed values.
            v = Math.max(range[0], Math.min(range[1], v));
            setter.set(Math.round(v * 100f) / 100f);
        }
    }

    private int panelW() {
        // The panel is 24 units narrower than f_96543_ and capped at 640.
        return Math.min(f_96543_ - 24, 640);
    }

    private int panelX() {
        return (f_96543_ - panelW()) / 2;
    }

    private int previewH() {
        // Height keeps the texture's 4:1 ratio relative to panel width but is capped at two fifths
        // of the available height and floored at 70. For example, panel width 640 with f_96544_
        // 300 gives min(160, 112) = 112.
        return Math.max(70, Math.min(panelW() * TEX_H / TEX_W, (f_96544_ - 20) * 2 / 5));
    }

    /**
     * List order is the order of rows. Visibility lambdas are evaluated every frame, so rows
     * appear and disappear as other settings change.
     */
    private void buildRows() {
        List<Component> yesNo = List.of(UiUtil.t("yes"), UiUtil.t("no"));
        List<Component> styles = new ArrayList<>();
        for (CrosshairStyle s : CrosshairStyle.values()) styles.add(Component.m_237115_(s.langKey()));
        List<Component> outlines = new ArrayList<>();
        for (OutlineMode m : OutlineMode.values()) outlines.add(Component.m_237115_(m.langKey()));
        BooleanSupplier always = () -> true;
        // Rows that only make sense for non-dot shapes share this predicate.
        BooleanSupplier notDot = () -> cfg.style.shape != CrosshairStyle.Shape.DOT;
        // Order: enabled, style, color, outline, thickness, length,
        // gap, t-style, center dot, dot size, spread moving, spread shoot,
        // ADS dot, follow recoil, recoil gain.
        rows.add(new DropRow("enabled", yesNo, () -> cfg.enabled ? 0 : 1, i -> cfg.enabled = i == 0, always, always, null));
        rows.add(new DropRow("style", styles, () -> cfg.style.ordinal(), i -> cfg.style = CrosshairStyle.byIndex(i), always, always, null));
        rows.add(new ColorRow());
        rows.add(new DropRow("outline", outlines, () -> cfg.outline.ordinal(), i -> cfg.outline = OutlineMode.byIndex(i), always, always, null));
        rows.add(new SliderRow("outline_thickness", CrosshairConfig.R_OUTLINE, 0.5f,
                () -> cfg.outlineThickness, v -> cfg.outlineThickness = v, () -> cfg.outline != OutlineMode.NONE));
        rows.add(new SliderRow("thickness", CrosshairConfig.R_THICKNESS, 0.1f,
                () -> cfg.thickness, v -> cfg.thickness = v, always));
        rows.add(new SliderRow("length", CrosshairConfig.R_LENGTH, 0.5f,
                () -> cfg.length, v -> cfg.length = v, notDot));
        rows.add(new SliderRow("gap", CrosshairConfig.R_GAP, 0.5f,
                () -> cfg.gap, v -> cfg.gap = v, notDot));
        rows.add(new DropRow("t_style", yesNo, () -> cfg.tStyle ? 0 : 1, i -> cfg.tStyle = i == 0,
                () -> cfg.style.shape == CrosshairStyle.Shape.CROSS, always, null));
        rows.add(new DropRow("center_dot", yesNo, () -> cfg.centerDot ? 0 : 1, i -> cfg.centerDot = i == 0, notDot, always, null));
        rows.add(new SliderRow("dot_size", CrosshairConfig.R_DOT, 0.1f,
                () -> cfg.dotSize, v -> cfg.dotSize = v,
                () -> cfg.centerDot && cfg.style.shape != CrosshairStyle.Shape.DOT));
        rows.add(new SliderRow("move_spread", CrosshairConfig.R_SPREAD, 0.05f,
                () -> cfg.moveSpread, v -> cfg.moveSpread = v, () -> cfg.style.dynamic));
        rows.add(new SliderRow("shoot_spread", CrosshairConfig.R_SPREAD, 0.05f,
                () -> cfg.shootSpread, v -> cfg.shootSpread = v, () -> cfg.style.dynamic));
        rows.add(new SliderRow("ads_dot", CrosshairConfig.R_ADS_DOT, 0.01f,
                () -> cfg.adsDotSize, v -> cfg.adsDotSize = v, always));
        rows.add(new DropRow("follow_recoil", yesNo, () -> cfg.followRecoil ? 0 : 1,
                i -> cfg.followRecoil = i == 0, always, TaczCompat::isLoaded, UiUtil.t("requires_tacz")));
        rows.add(new SliderRow("recoil_gain", CrosshairConfig.R_GAIN, 0.05f,
                () -> cfg.recoilGain, v -> cfg.recoilGain = v,
                () -> cfg.followRecoil && TaczCompat.isLoaded()));
    }

    /** Color row: preview swatch + popup picker. */
    private final class ColorRow extends Row {
        ColorRow() {
            super("color");
        }

        private int w() {
            // The swatch is at most 80 units wide and right-aligned in the column.
            return Math.min(rw, 80);
        }

        @Override
        void render(GuiGraphics g, int mx, int my) {
            int w = w();
            int x = rx + rw - w;
            float h = hv(id, UiUtil.in(mx, my, x, ry + 4, w, 16));
            UiUtil.checker(g, x, ry + 4, w, 16);
            g.m_280509_(x, ry + 4, x + w, ry + 20, cfg.color);
            UiUtil.border(g, x, ry + 4, w, 16, UiUtil.lerpColor(0xFF3A3A3A, 0xFFFFFFFF, h));
        }

        @Override
        boolean click(double mx, double my) {
            int w = w();
            int x = rx + rw - w;
            if (UiUtil.in(mx, my, x, ry + 4, w, 16)) {
                UiSounds.click();
                // The original colour is remembered so checkPicker can restore it. The callback
                // writes cfg.color live, so the preview shows the colour while picking.
                pickerOriginal = cfg.color;
                picker = new ColorPickerPopup(cfg.color, c -> cfg.color = c);
                return true;
            }
            return false;
        }
    }

    // Render

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        long now = System.nanoTime();
        // Capped at 0.1 s so a long stall does not make animations jump or overshoot.
        dt = Math.min(0.1f, (now - lastFrameNs) / 1_000_000_000f);
        lastFrameNs = now;
        // Opening fade progress over 280 ms. It drives the dimmed backdrop and the dark overlay on
        // the preview.
        float oe = UiUtil.easeOut((now - openedNs) / 280_000_000f);

        frameHover = -1;
        boolean active = f_96541_.m_91302_();
        // On the transition from inactive to active only, the backgrounds are reloaded and the
        // indices clamped, the same as at screen setup.
        if (active && !windowWasActive) {
            // On refocus, pick up background files changed or added outside the game.
            BackgroundManager.reload();
            bgCur = Math.min(bgCur, BackgroundManager.size() - 1);
            bgPrev = Math.min(bgPrev, BackgroundManager.size() - 1);
        }
        windowWasActive = active;

        // Backdrop alpha grows from 0 to 230 as the opening fade completes.
        g.m_280509_(0, 0, f_96543_, f_96544_, ((int) (230 * oe) << 24) | 0x101010);

        // Resolves a finished picker before layout, so this frame already draws without it.
        checkPicker();

        int pw = panelW();
        int px = panelX();
        int ph = previewH();
        boolean modal = picker != null;
        // While the picker is open, the mouse position passed to everything underneath is moved
        // far off-screen so nothing below shows hover.
        int emx = modal ? -1000 : mx;
        int emy = modal ? -1000 : my;

        renderPreview(g, px, TOP, pw, ph, emx, emy, oe);

        g.m_280614_(f_96547_, UiUtil.t("title").m_6881_().m_130944_(ChatFormatting.BOLD, ChatFormatting.ITALIC),
                px + 4, TOP + ph + 12, 0xFF8C8C8C, false);

        // Rows: animated positions eased toward scrolled targets + entry slide.
        listTop = TOP + ph + 30;
        listBottom = f_96544_ - 8;
        // vis holds the currently visible rows in order. Their index in this list decides each
        // row's target y.
        List<Row> vis = new ArrayList<>();
        for (Row r : rows) {
            if (r.visible()) {
                if (!r.wasVisible) {
                    r.wasVisible = true;
                    // A reappearing row replays its slide-in. A row still waiting out its first
                    // staggered delay keeps its negative value.
                    if (r.shown >= 0) r.shown = 0f; // cycling dependents slide in
                    // NaN makes the reappearing row snap to its new slot instead of sliding from
                    // its old y.
                    r.animY = Float.NaN;
                }
                vis.add(r);
            } else {
                r.wasVisible = false;
            }
        }
        // Worked example: 15 visible rows take 360 units, so with a 200-unit list area scrolling
        // is limited to 160. When rows fit, the limit is 0.
        float maxScroll = Math.max(0, vis.size() * ROW_H - (listBottom - listTop));
        scroll = Math.max(0, Math.min(maxScroll, scroll));
        // The control column is at most 250 units wide and right-aligned in the panel.
        int cw = Math.min(250, pw / 2 - 10);
        boolean mouseInList = emy >= listTop && emy < listBottom;
        // Clips rows to the list area while scrolling.
        g.m_280588_(px, listTop, px + pw, listBottom);
        for (int i = 0; i < vis.size(); i++) {
            Row r = vis.get(i);
            float targetY = listTop + i * ROW_H;
            if (Float.isNaN(r.animY)) r.animY = targetY;
            else r.animY = approach(r.animY, targetY, 16f);
            r.shown = Math.min(1f, r.shown + dt * 4f);
            float se = UiUtil.easeOut(Math.max(0f, r.shown));
            // Rows slide in from up to 28 units to the right as their entry eases out.
            int slide = Math.round((1f - se) * 28);
            r.rw = cw;
            r.rx = px + pw - 4 - cw + slide;
            r.ry = Math.round(r.animY - scroll);
            // Rows outside the list are not drawn, but rx/ry/rw are still updated above, so click
            // tests see current positions.
            if (r.ry + ROW_H < listTop || r.ry > listBottom) continue;
            boolean rowHover = mouseInList && UiUtil.in(emx, emy, px, r.ry, pw, ROW_H);
            // Row hover highlight.
            float rh = hoverAnim.getOrDefault(-r.id, 0f);
            rh = approach(rh, rowHover ? 1f : 0f, 14f);
            hoverAnim.put(-r.id, rh);
            if (rh > 0.01f) {
                g.m_280509_(px, r.ry, px + pw, r.ry + ROW_H - 1, ((int) (rh * 14) << 24) | 0xFFFFFF);
            }
            g.m_280614_(f_96547_, r.label, px + 4 + Math.round((1f - se) * -10f), r.ry + 8,
                    UiUtil.lerpColor(0xFF777777, 0xFFE6E6E6, se), false);
            g.m_280509_(px, r.ry + ROW_H - 1, px + pw, r.ry + ROW_H, 0x28FFFFFF);
            // Widgets get an off-screen y when the mouse is outside the list, so rows clipped at
            // the edges do not react.
            r.render(g, emx, mouseInList ? emy : -1000);
        }
        // Ends the row clipping so the overlays below are not cut off.
        g.m_280618_();

        // Overlays are drawn last, on top of the rows.
        if (openDrop != null) renderDropdown(g, emx, emy);
        // The picker gets the real mouse position because it is the modal layer.
        if (picker != null) picker.render(g, f_96547_, f_96543_, f_96544_, mx, my);

        if (frameHover != lastHover) {
            // The sound plays on entering a new widget. Leaving to empty space or having the
            // picker open stays silent.
            if (frameHover != -1 && picker == null) UiSounds.hover();
            lastHover = frameHover;
        }
    }

    // Preview

    /**
     * Draws a texture from {@link BackgroundManager} aspect preserving center
     * cropped (never stretched). Plain {@code blit} stretches to the whole
     * panel, so we pick the source offset + size ourselves.
     */
    private void drawBg(GuiGraphics g, int idx, int x, int y, int w, int h) {
        // Worked example with a 600x200 panel: aspect 3 is less than 4, so the full 256 height is
        // used with uw=768 and u0=128, cropping 128 pixels off each side.
        float aspect = (float) w / h;
        float texAspect = (float) TEX_W / TEX_H;
        int uw, vh, u0, v0;
        if (aspect >= texAspect) { // panel wider than source then crop top bottom
            uw = TEX_W;
            // Worked example with a 640x70 panel: aspect≈9.14, so vh=round(1024/9.14)=112 and
            // v0=72, cropping the top and bottom.
            vh = Math.max(1, Math.round(TEX_W / aspect));
            u0 = 0;
            v0 = (TEX_H - vh) / 2;
        } else { // panel taller then crop left right
            vh = TEX_H;
            uw = Math.max(1, Math.round(TEX_H * aspect));
            v0 = 0;
            u0 = (TEX_W - uw) / 2;
        }
        g.m_280411_(BackgroundManager.get(idx).tex, x, y, w, h, u0, v0, uw, vh,
                TEX_W, TEX_H);
    }

    private void renderPreview(GuiGraphics g, int x, int y, int w, int h, int mx, int my, float oe) {
        // Everything in the preview, including the sliding backgrounds, is clipped to the panel.
        g.m_280588_(x, y, x + w, y + h);
        if (bgT < 1f) {
            bgT = Math.min(1f, bgT + dt * 3.2f);
            float e = UiUtil.easeOut(bgT);
            g.m_280168_().m_85836_();
            // The old image moves out by up to one panel width against bgDir, and the new one
            // comes in from the other side.
            g.m_280168_().m_252880_(-bgDir * w * e, 0, 0);
            drawBg(g, bgPrev, x, y, w, h);
            g.m_280168_().m_85849_();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(bgDir * w * (1f - e), 0, 0);
            drawBg(g, bgCur, x, y, w, h);
            g.m_280168_().m_85849_();
        } else {
            drawBg(g, bgCur, x, y, w, h);
        }

        // Demo cycle every 7.2s: a walking phase, then a phase of rapid shots.
        float tt = ((System.nanoTime() - openedNs) / 1_000_000_000f) % 7.2f;
        float mv = 0f;
        if (dynamicPreview) {
            if (tt >= 1.8f && tt < 3.6f) { // walking
                mv = 8f;
            } else if (tt >= 4.8f && tt < 6.6f) { // one kick per 0.12s slot
                int slot = (int) ((tt - 4.8f) / 0.12f);
                // A kick is added only when the slot index changes, so one kick per slot is added
                // whatever the frame rate.
                if (slot != lastKickSlot) {
                    preview.addKick(4.5f);
                    lastKickSlot = slot;
                }
            } else {
                // Resetting outside the shooting phase lets slot 0 kick again on the next loop.
                lastKickSlot = -1;
            }
        }
        // This runs even when the demo is off, passing movement 0 so the spread can settle.
        preview.update(cfg, mv);

        double gs = f_96541_.m_91268_().m_85449_();
        // The centre is converted from GUI units to scaled coordinates with gs. The vertical
        // centre ignores the 20-unit button strip at the bottom.
        int cxPx = (int) Math.round((x + w / 2) * gs);
        int cyPx = (int) Math.round((y + (h - 20) / 2) * gs);
        if (cfg.enabled) {
            CrosshairRenderer.draw(g, cfg, cxPx, cyPx, preview.spread, false,
                    f_96541_.m_91268_().m_85442_(), gs, 0, 0);
        }

        // Arrows.
        int ay = y + (h - 20) / 2 - 12;
        float hl = hv(10, UiUtil.in(mx, my, x + 4, ay, 16, 24));
        float hr = hv(11, UiUtil.in(mx, my, x + w - 20, ay, 16, 24));
        g.m_280509_(x + 4, ay, x + 20, ay + 24, (int) (0x55 + 0x55 * hl) << 24);
        g.m_280509_(x + w - 20, ay, x + w - 4, ay + 24, (int) (0x55 + 0x55 * hr) << 24);
        g.m_280137_(f_96547_, "<", x + 12 - Math.round(hl * 2), ay + 8, -1);
        g.m_280137_(f_96547_, ">", x + w - 12 + Math.round(hr * 2), ay + 8, -1);

        // [+] opens the background folder.
        int[] ar = addRect();
        float ha = hv(12, UiUtil.in(mx, my, ar[0], ar[1], ar[2], ar[3]));
        g.m_280509_(ar[0], ar[1], ar[0] + ar[2], ar[1] + ar[3], (int) (0x55 + 0x55 * ha) << 24);
        g.m_280137_(f_96547_, "+", ar[0] + 8, ar[1] + 4, -1);
        // Delete shown on custom images only.
        if (customSelected()) {
            int[] dr = delRect();
            float hd = hv(13, UiUtil.in(mx, my, dr[0], dr[1], dr[2], dr[3]));
            g.m_280509_(dr[0], dr[1], dr[0] + dr[2], dr[1] + dr[3], (int) (0x55 + 0x55 * hd) << 24);
            g.m_280137_(f_96547_, "x", dr[0] + 8, dr[1] + 4, UiUtil.lerpColor(0xFFFFFFFF, 0xFFFF6B6B, hd));
        }

        // Buttons.
        Component[] labels = buttonLabels();
        int[][] rects = buttonRects();
        // Hover ids 100 to 104 follow the button index. btnFlash decays toward 0 at rate 8 after a
        // click.
        for (int i = 0; i < rects.length; i++) {
            int[] r = rects[i];
            float hh = hv(100 + i, UiUtil.in(mx, my, r[0], r[1], r[2], r[3]));
            btnFlash[i] = approach(btnFlash[i], 0f, 8f);
            int base = UiUtil.lerpColor(0xCC141414, 0xDD3C3C3C, hh);
            g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], base);
            if (btnFlash[i] > 0.02f) {
                g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3],
                        ((int) (btnFlash[i] * 90) << 24) | 0xFFFFFF);
            }
            g.m_280614_(f_96547_, labels[i], r[0] + 7, r[1] + 4, 0xFFE6E6E6, false);
        }

        // Dark overlay that fades out during the opening animation, drawn over the preview
        // contents only.
        if (oe < 1f) g.m_280509_(x, y, x + w, y + h, ((int) ((1f - oe) * 255)) << 24);
        g.m_280618_();
        UiUtil.border(g, x, y, w, h, 0xFF2E2E2E);
    }

    /**
     * Computes the dropdown's rectangle as x, y, width and height. It must only be called while
     * openDrop is set.
     */
    private int[] dropRect() {
        DropRow r = openDrop;
        int maxW = 0;
        for (Component c : r.items) maxW = Math.max(maxW, f_96547_.m_92852_(c));
        int btnW = r.bw();
        // The list is at least as wide as the button and wide enough for the longest item plus 28.
        int w = Math.max(btnW, maxW + 28);
        int right = r.rx + r.rw;
        // Right-aligned to the row, then kept at least 4 units inside both screen edges.
        int x = Math.max(4, Math.min(f_96543_ - w - 4, right - w));
        int h = r.items.size() * ITEM_H + 2;
        int y = r.ry + 22;
        // If the list would overflow the bottom, it opens above the button instead, but not above
        // y=4.
        if (y + h > f_96544_ - 4) y = Math.max(4, r.ry + 2 - h);
        return new int[]{x, y, w, h};
    }

    private void renderDropdown(GuiGraphics g, int mx, int my) {
        // The reveal takes about 1/7 s.
        dropAnim = Math.min(1f, dropAnim + dt * 7f);
        float e = UiUtil.easeOut(dropAnim);
        int[] d = dropRect();
        // Z above the rows below.
        g.m_280168_().m_85836_();
        // Moves the overlay forward on the z axis so it draws above the rows.
        g.m_280168_().m_252880_(0, 0, 300);
        // Reveal from top.
        g.m_280588_(d[0], d[1], d[0] + d[2], d[1] + Math.max(1, Math.round(d[3] * e)));
        g.m_280509_(d[0], d[1], d[0] + d[2], d[1] + d[3], 0xFF262626);
        UiUtil.border(g, d[0], d[1], d[2], d[3], 0xFF3E3E3E);
        // The current value is marked with a white bar and white text.
        int sel = openDrop.get.getAsInt();
        for (int i = 0; i < openDrop.items.size(); i++) {
            int iy = d[1] + 1 + i * ITEM_H;
            float h = hv(2000 + i, UiUtil.in(mx, my, d[0] + 1, iy, d[2] - 2, ITEM_H));
            if (h > 0.01f) {
                g.m_280509_(d[0] + 1, iy, d[0] + d[2] - 1, iy + ITEM_H, UiUtil.lerpColor(0x00262626, 0xFF3A3A3A, h));
            }
            if (i == sel) g.m_280509_(d[0] + 1, iy + 3, d[0] + 3, iy + ITEM_H - 3, 0xFFFFFFFF);
            g.m_280614_(f_96547_, openDrop.items.get(i), d[0] + 10 + Math.round(h * 2), iy + 5,
                    i == sel ? 0xFFFFFFFF : 0xFFC4C4C4, false);
        }
        g.m_280618_();
        g.m_280168_().m_85849_();
    }

    // Interaction

    private void checkPicker() {
        // Polled each frame and after every picker input. An accepted result is written to the
        // config; otherwise the pre-picker colour is restored, undoing the live changes.
        if (picker != null && picker.isFinished()) {
            if (picker.isAccepted()) {
                cfg.color = picker.getResult();
                UiSounds.accept();
            } else {
                cfg.color = pickerOriginal;
                UiSounds.cancel();
            }
            picker = null;
        }
    }

    /**
     * Commas count as decimal points. Empty, "-" or "." input, or anything Float.parseFloat
     * rejects (such as "1.2.3"), leaves the value unchanged, and editing always ends.
     */
    private void commitEdit() {
        if (editRow == null) return;
        try {
            String s = editBuf.replace(',', '.').trim();
            if (!s.isEmpty() && !s.equals("-") && !s.equals(".")) {
                editRow.apply(Float.parseFloat(s));
                UiSounds.select();
            }
        } catch (NumberFormatException ignored) {
        }
        editRow = null;
    }

    private void setBg(int idx, int dir) {
        // Starts a new slide from the current image to idx in the given direction.
        bgPrev = bgCur;
        bgCur = idx;
        bgDir = dir;
        bgT = 0f;
    }

    private void changeBg(int dir) {
        int n = BackgroundManager.size();
        // Wraps around in both directions. For example, with 4 images, pressing left at index 0
        // gives (0-1+4)%4 = 3.
        setBg((bgCur + dir + n) % n, dir);
        UiSounds.click();
    }

    private boolean customSelected() {
        // Indices below BUILTIN count as built-in, so only images after them get a delete button.
        return bgCur >= BackgroundManager.BUILTIN && bgCur < BackgroundManager.size();
    }

    private int[] addRect() {
        int x = panelX() + panelW();
        // When the delete button is shown at -20, the add button moves left to -38 to make room.
        return new int[]{x - (customSelected() ? 38 : 20), TOP + 4, 16, 16};
    }

    private int[] delRect() {
        return new int[]{panelX() + panelW() - 20, TOP + 4, 16, 16};
    }

    private void flash(int btn, Component text) {
        flashBtn = btn;
        flashText = text;
        // The label is swapped back 1500 ms later, checked when buttonLabels runs.
        flashUntil = System.currentTimeMillis() + 1500;
    }

    private Component[] buttonLabels() {
        long now = System.currentTimeMillis();
        // The flash text replaces only the label of the button it was set for.
        Component share = flashBtn == 1 && now < flashUntil ? flashText : UiUtil.t("btn.share");
        Component imp = flashBtn == 2 && now < flashUntil ? flashText : UiUtil.t("btn.import");
        return new Component[]{
                dynamicPreview ? UiUtil.t("btn.dynamic_on") : UiUtil.t("btn.dynamic_off"),
                share, imp, UiUtil.t("btn.cancel"), UiUtil.t("btn.reset")
        };
    }

    private int[][] buttonRects() {
        // Widths come from the current labels, so buttons shift while a flash label is shown.
        // Render and click both call this, so drawn and clickable areas match.
        Component[] labels = buttonLabels();
        int[][] r = new int[labels.length][4];
        int x = panelX() + 4;
        // Buttons sit in a 16-unit strip at the bottom of the preview, laid out left to right with
        // 3 units between them.
        int y = TOP + previewH() - 20;
        for (int i = 0; i < labels.length; i++) {
            int w = f_96547_.m_92852_(labels[i]) + 14;
            r[i] = new int[]{x, y, w, 16};
            x += w + 3;
        }
        return r;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // While the picker is open it receives every click, and nothing underneath reacts.
        if (picker != null) {
            picker.mouseClicked(f_96543_, f_96544_, mx, my, button);
            checkPicker();
            return true;
        }
        // This runs before the button check, so clicking with any mouse button elsewhere commits
        // the edit. A plain commit still lets the click go on to act below.
        if (editRow != null) {
            // Clicking the same row's field is a no-op (keeps edit), else commit+pass.
            SliderRow er = editRow;
            int bx = er.rx + er.rw - BOX_W;
            if (UiUtil.in(mx, my, bx, er.ry + 2, BOX_W, 20)) return true;
            commitEdit();
        }
        if (openDrop != null) {
            int[] d = dropRect();
            if (UiUtil.in(mx, my, d[0], d[1], d[2], d[3])) {
                // Maps the click to an item. For example, with d[1]=100 and my=120, (120-100-1)/18
                // = 1 picks the second item. The bottom border row maps to an index equal to the
                // item count and is rejected.
                int idx = (int) ((my - d[1] - 1) / ITEM_H);
                if (idx >= 0 && idx < openDrop.items.size()) {
                    openDrop.set.accept(idx);
                    UiSounds.select();
                }
            }
            // Any click while the list is open closes it and is consumed, whether or not it hit an
            // item.
            openDrop = null;
            return true;
        }
        if (button != 0) return super.m_6375_(mx, my, button);

        int pw = panelW();
        int px = panelX();
        int ph = previewH();

        // Preview arrows.
        int ay = TOP + (ph - 20) / 2 - 12;
        if (UiUtil.in(mx, my, px + 4, ay, 16, 24)) {
            changeBg(-1);
            return true;
        }
        if (UiUtil.in(mx, my, px + pw - 20, ay, 16, 24)) {
            changeBg(1);
            return true;
        }
        int[] ar = addRect();
        if (UiUtil.in(mx, my, ar[0], ar[1], ar[2], ar[3])) {
            UiSounds.click();
            // Open the background folder so images can be added there.
            BackgroundManager.reload();
            Util.m_137581_().m_137644_(BackgroundManager.dir().toFile());
            return true;
        }
        if (customSelected()) {
            int[] dr = delRect();
            if (UiUtil.in(mx, my, dr[0], dr[1], dr[2], dr[3])) {
                int idx = bgCur;
                BackgroundManager.delete(idx);
                // Selects the previous image, clamped into the smaller list. For example, deleting
                // index 4 of 5 leaves 4 images and selects 3. bgPrev is clamped too so the
                // slide-out does not refer to a removed entry.
                setBg(Math.max(0, Math.min(idx - 1, BackgroundManager.size() - 1)), -1);
                bgPrev = Math.min(bgPrev, BackgroundManager.size() - 1);
                UiSounds.cancel();
                return true;
            }
        }
        int[][] rects = buttonRects();
        for (int i = 0; i < rects.length; i++) {
            int[] r = rects[i];
            if (UiUtil.in(mx, my, r[0], r[1], r[2], r[3])) {
                // The flash is started before the action runs.
                btnFlash[i] = 1f;
                onButton(i);
                return true;
            }
        }

        // Rows.
        if (my >= listTop && my < listBottom) {
            // Rows are tested in list order using positions from the last render. Hidden and
            // off-list rows are skipped so their stale rectangles cannot catch clicks.
            for (Row r : rows) {
                if (!r.visible() || r.ry + ROW_H < listTop || r.ry > listBottom) continue;
                if (r.click(mx, my)) return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    private void onButton(int i) {
        switch (i) {
            case 0 -> {
                // Only toggles the demo cycle in the preview. The config is unchanged.
                dynamicPreview = !dynamicPreview;
                UiSounds.toggle();
            }
            case 1 -> { // Share
                f_96541_.f_91068_.m_90911_(cfg.toShareCode());
                flash(1, UiUtil.t("btn.copied"));
                UiSounds.copied();
            }
            case 2 -> { // Import
                // fromShareCode returns null on bad input, which shows the error label. Otherwise
                // the imported values are copied into the live cfg.
                CrosshairConfig imported = CrosshairConfig.fromShareCode(f_96541_.f_91068_.m_90876_());
                if (imported == null) {
                    flash(2, UiUtil.t("btn.import_error"));
                    UiSounds.error();
                } else {
                    cfg.copyFrom(imported);
                    flash(2, UiUtil.t("btn.imported"));
                    UiSounds.accept();
                }
            }
            case 3 -> { // Cancel
                // Restores the values last saved or sent, not the defaults.
                cfg.copyFrom(saved);
                UiSounds.cancel();
            }
            case 4 -> { // Reset
                // Resets to defaults in place, so the saved snapshot is untouched and Cancel can
                // still undo it.
                cfg.reset();
                UiSounds.reset();
            }
            default -> {
            }
        }
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (picker != null) {
            picker.mouseDragged(f_96543_, f_96544_, mx, my);
            return true;
        }
        // Only the slider that started the drag moves, even if the mouse leaves its row.
        if (dragging != null) {
            dragging.drag(mx);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (picker != null) {
            picker.mouseReleased();
            return true;
        }
        // Any release ends a slider drag.
        dragging = null;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (picker != null) return true;
        if (my >= listTop && my < listBottom) {
            // The open dropdown is anchored to its row's y, so it is closed rather than left
            // detached while rows move.
            openDrop = null; // scrolling closes open dropdowns
            // One wheel notch moves one row. The value is clamped into 0..maxScroll on the next
            // render.
            scroll -= (float) (delta * ROW_H);
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (picker != null) {
            picker.keyPressed(key);
            checkPicker();
            return true;
        }
        if (editRow != null) {
            // While editing, all keys are consumed. Enter commits, Escape discards, and other keys
            // do nothing here because text arrives through m_5534_.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) commitEdit();
            else if (key == GLFW.GLFW_KEY_ESCAPE) editRow = null;
            else if (key == GLFW.GLFW_KEY_BACKSPACE) {
                // The first Backspace after opening clears the prefilled text entirely.
                if (editFresh) editBuf = "";
                else if (!editBuf.isEmpty()) editBuf = editBuf.substring(0, editBuf.length() - 1);
                editFresh = false;
            }
            return true;
        }
        if (openDrop != null && key == GLFW.GLFW_KEY_ESCAPE) {
            openDrop = null;
            return true;
        }
        // When the key matches ClientEvents.OPEN_KEY, m_7379_ is called and the key is consumed.
        if (ClientEvents.OPEN_KEY.m_90832_(key, scan)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        if (picker != null) {
            picker.charTyped(c);
            return true;
        }
        if (editRow != null) {
            // Only digits, '.', ',' and '-' are accepted, and '-' only when the slider's range
            // allows negative values.
            boolean ok = (c >= '0' && c <= '9') || c == '.' || c == ',' || (c == '-' && editRow.range[0] < 0);
            if (ok) {
                if (editFresh) editBuf = "";
                editFresh = false;
                // The buffer is capped at 7 characters. Extra input is ignored but still consumed.
                if (editBuf.length() < 7) editBuf += c;
            }
            return true;
        }
        return super.m_5534_(c, mods);
    }
}
