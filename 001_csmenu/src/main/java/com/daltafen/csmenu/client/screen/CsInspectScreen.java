/*
 * Shows a full-screen 3D inspect view of one item, either a weapon model or a knife, over a
 * switchable map background that fades in when opened. Mouse press, drag, release and wheel
 * handlers only change shared pose fields (yaw, pitch, zoom, zoomTarget, velocities, dragging,
 * lastInteractMs), and the per-frame drawing reads them. The weapon path applies drag and zoom
 * directly. The knife path runs through renderKnife, which adds time-based zoom easing, release
 * inertia, idle sway and a ground shadow. The background index is static, so every instance shares
 * it.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.CsKnifeRenderer;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * 武器检视: 可拖拽 + 滚轮缩放的自由 3D 检视预览 (默认轻微侧转, 不自动旋转).
 * 刀模型拖拽结束后带一点惯性, 会缓慢减速; 静止一会模型会轻微摇晃.
 */
public class CsInspectScreen extends CsScaledScreen {

    private static final float START_YAW = -28f;
    private static final float START_PITCH = 12f;
    /** 默认模型基准缩放 */
    private static final float BASE_SCALE = 150f;

    /**
     * Passed back to the Minecraft client in m_7379_.
     */
    private final Screen parent;
    private final ItemStack stack;
    private final String gunLabel;
    private final String skinName;
    private final int color;
    private final float baseScale;
    /** 刀皮款: 非空时渲染刀模型代替武器 */
    private CsKnifeCatalog.Knife knife;

    // 刀检视初始朝向与滚转角
    private static final float KNIFE_YAW = -24f;
    private static final float KNIFE_PITCH = 6f;
    private static final float KNIFE_ROLL = 45f;

    //  背景地图
    private static final String[] BG_NAMES = {"Dust II", "Inferno", "Ancient", "Nuke"};
    private static final String[] BG_FILES = {"dust2", "inferno", "ancient", "nuke"};
    private static final int BG_TEX_W = 1280, BG_TEX_H = 429;
    /**
     * Static and never reset by a constructor, so a new inspect screen starts on whichever
     * background was shown last.
     */
    private static int bgIndex = 0;       // 跨检视共用, 重开还是上次那张
    /**
     * A value of -1 means no switch has happened yet, so the render path draws only the current
     * background.
     */
    private int bgPrev = -1;               // 切换动画的来源层
    private long bgChangedAt;

    private float yaw = START_YAW, pitch = START_PITCH, zoom = 1f;
    private float zoomTarget = 1f;   // 滚轮改目标, render 中帧率无关缓动逼近
    /**
     * Only the knife path sets or applies these, so the weapon drag handler leaves them at zero.
     */
    private float velYaw, velPitch;            // 拖拽惯性角速度 (°/帧 导向)
    private boolean dragging;
    private long lastInteractMs;
    private long lastFrameNs = System.nanoTime();
    private long openedAt;

    public CsInspectScreen(Screen parent, ItemStack stack, String label, String sub, int color,
                           CsKnifeCatalog.Knife knife) {
        this(parent, stack, label, sub, color, BASE_SCALE);
        this.knife = knife;
        this.yaw = KNIFE_YAW;
        this.pitch = KNIFE_PITCH;
        // Without this, lastInteractMs would stay at 0, the quiet time would be huge, and the
        // knife would sway at full amplitude from the first frame instead of waiting 1.5s.
        this.lastInteractMs = System.currentTimeMillis(); // 刀: 以进屏时间作为最后交互时间
    }

    public CsInspectScreen(Screen parent, ItemStack stack, String gunLabel, String skinName, int color) {
        this(parent, stack, gunLabel, skinName, color, BASE_SCALE);
    }

    public CsInspectScreen(Screen parent, ItemStack stack, String gunLabel, String skinName, int color,
                           float baseScale) {
        super(Component.m_237113_(CsLang.t("inspect.title")));
        this.parent = parent;
        this.stack = stack;
        this.gunLabel = gunLabel;
        this.skinName = skinName;
        this.color = color;
        this.baseScale = baseScale;
    }

    @Override
    protected void m_7856_() {
        // openedAt is taken here, so openProgress restarts from 0 each time this runs.
        applyScale();
        this.openedAt = System.currentTimeMillis();
    }

    /** 入场动画 0→1 (180ms ease-out), 用于背景淡入与模型放大 */
    private float openProgress() {
        float t = Math.min(1f, (System.currentTimeMillis() - openedAt) / 180f);
        // Quadratic ease-out of linear time; at 90ms t=0.5 and the result is 1-0.25=0.75.
        return 1f - (1f - t) * (1f - t);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    //  拖拽 / 滚轮

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Checked first, so a click on an arrow never starts a drag or clears inertia.
            int sw = switcherHit(mouseX, mouseY);
            if (sw != 0) {
                switchBg(sw);
                return true; // 切换点击不触发拖拽
            }
            dragging = true;
            // Clearing velocity on press stops any leftover spin the moment the user grabs the
            // model.
            velYaw = 0;
            velPitch = 0;
            lastInteractMs = System.currentTimeMillis();
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            dragging = false; // 松手保留 velYaw/velPitch, render 里惯性滚动
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && knife != null) {
            // 刀: 上下拖 = 竖直轴转模型 (pitch), 左右拖 = 水平轴摆 (yaw). 灵敏度 0.7
            this.yaw += (float) (dragX * 0.7);
            // For the knife, dragging down raises pitch. The weapon branch below subtracts dragY
            // instead, so the two respond in opposite directions, and pitch is clamped to ±85°
            // here versus ±80° there.
            this.pitch = Math.max(-85f, Math.min(85f, this.pitch + (float) (dragY * 0.7)));
            // Only the latest drag delta is kept, so the release speed equals the last mouse
            // movement scaled by 0.7.
            this.velYaw = (float) (dragX * 0.7);     // 松手后带惯性甩
            this.velPitch = (float) (dragY * 0.7);
            this.lastInteractMs = System.currentTimeMillis();
            return true;
        } else if (button == 0) {
            this.yaw += (float) (dragX * 0.85);
            this.pitch = Math.max(-80f, Math.min(80f, this.pitch - (float) (dragY * 0.85)));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel step of 1.0 adds 0.12, clamped to 0.4–2.5; for example, 1.0 plus five steps
        // reaches 1.6.
        this.zoomTarget = Math.max(0.4f, Math.min(2.5f, this.zoomTarget + (float) (delta * 0.12)));
        if (knife == null) this.zoom = zoomTarget; // 武器继续即时 (缓动只作用于刀)
        return true;
    }

    //  背景地图切换

    private static ResourceLocation bgTex(int index) {
        return new ResourceLocation("csmenu", "textures/gui/inspect/bg_" + BG_FILES[index] + ".png");
    }

    private void switchBg(int dir) {
        bgPrev = bgIndex;
        // Adding the length before the modulo keeps the result non-negative: from index 0 with dir
        // -1, (0-1+4)%4 = 3 wraps to the last map.
        bgIndex = (bgIndex + dir + BG_FILES.length) % BG_FILES.length;
        bgChangedAt = System.currentTimeMillis();
        SoundUtil.play("cs2lootbox:buttonclick", 0.3f);
    }

    /** 背景图按比例铺满屏幕后居中裁切 */
    private void drawBg(GuiGraphics gfx, int index, float alpha) {
        if (alpha <= 0f) return;
        // Takes the larger of the two ratios so the image covers both dimensions. On a 640×360
        // screen, k = max(0.5, 0.839) = 0.839, giving 1074×360, drawn at x = -217 so the overflow
        // is cropped equally on both sides.
        float k = Math.max(f_96543_ / (float) BG_TEX_W, f_96544_ / (float) BG_TEX_H);
        int dw = Math.round(BG_TEX_W * k), dh = Math.round(BG_TEX_H * k);
        int x = (f_96543_ - dw) / 2, y = (f_96544_ - dh) / 2;
        RenderSystem.enableBlend();
        gfx.m_280246_(1f, 1f, 1f, alpha);
        gfx.m_280411_(bgTex(index), x, y, dw, dh, 0, 0, BG_TEX_W, BG_TEX_H, BG_TEX_W, BG_TEX_H);
        // Resets the colour to opaque white so later draws are not left translucent.
        gfx.m_280246_(1f, 1f, 1f, 1f);
    }

    /** 底部标识 "< Dust II >" 的位置 (与点击判定共用布局) */
    private int switcherY() { return f_96544_ - 52; }

    /** 返回点击命中 -1/+1/0 */
    private int switcherHit(double mx, double my) {
        int y = switcherY();
        // The hit band runs from 8 above to 20 below the label row, which covers the arrows and
        // the page dots.
        if (my < y - 8 || my > y + 20) return 0;
        int cx = f_96543_ / 2;
        // The arrow glyphs drawn at cx±56 sit inside these 50-pixel-wide target zones.
        if (mx >= cx - 80 && mx <= cx - 30) return -1;
        if (mx >= cx + 30 && mx <= cx + 80) return 1;
        return 0;
    }

    private void renderSwitcher(GuiGraphics gfx, int mouseX, int mouseY, float t) {
        int cx = f_96543_ / 2, y = switcherY();
        int hit = switcherHit(mouseX, mouseY);
        // Only the map name fades in with t; the arrows are drawn fully opaque from the first
        // frame.
        int alpha = (int) (255 * t);
        gfx.m_280653_(f_96547_, Component.m_237113_(BG_NAMES[bgIndex]), cx, y, 0xFFFFFF | (alpha << 24));
        gfx.m_280653_(f_96547_, Component.m_237113_("<"), cx - 56, y, hit == -1 ? 0xFFFFFFFF : 0xFF9A9A9A);
        gfx.m_280653_(f_96547_, Component.m_237113_(">"), cx + 56, y, hit == 1 ? 0xFFFFFFFF : 0xFF9A9A9A);
        // 页点
        int n = BG_FILES.length, dx = cx - (n * 8 - 4) / 2;
        for (int i = 0; i < n; i++) {
            gfx.m_280509_(dx + i * 8, y + 13, dx + i * 8 + 4, y + 15,
                    i == bgIndex ? 0xFFFFFFFF : 0x66FFFFFF);
        }
    }

    //  渲染

    /** 键盘: 左右 = 切背景, R = 重置姿态 */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 263) { switchBg(-1); return true; }   // left
        if (keyCode == 262) { switchBg(+1); return true; }   // right
        if (keyCode == 82) {                                 // R
            this.yaw = knife != null ? KNIFE_YAW : START_YAW;
            this.pitch = knife != null ? KNIFE_PITCH : START_PITCH;
            this.zoom = 1f;
            this.zoomTarget = 1f;
            this.velYaw = 0;
            this.velPitch = 0;
            this.lastInteractMs = System.currentTimeMillis();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        float t = openProgress();
        // 黑底 → 背景地图 (切换时与来源图交叉淡入, 跟随入场动画) → 暗角压暗
        gfx.m_280509_(0, 0, f_96543_, f_96544_, 0xFF060608);
        // bgChangedAt starts at 0, so fade is already 1 before any switch; after a switch it rises
        // linearly over 350ms.
        float fade = Math.min(1f, (System.currentTimeMillis() - bgChangedAt) / 350f);
        if (bgPrev >= 0 && fade < 1f) drawBg(gfx, bgPrev, t); // 来源图
        // During a cross-fade the new image's alpha is fade*t, drawn over the old image at alpha
        // t, so the old one shows through until fade reaches 1.
        drawBg(gfx, bgIndex, bgPrev >= 0 ? fade * t : t);
        gfx.m_280509_(0, 0, f_96543_, f_96544_, ((int) (85 * t)) << 24);
        gfx.m_280024_(0, f_96544_ / 2, f_96543_, f_96544_, 0x000000, ((int) (176 * t)) << 24);

        int cx = f_96543_ / 2;
        int boxW = Math.min(440, f_96543_ - 80);
        int boxH = Math.min(290, f_96544_ - 150);
        int boxX = cx - boxW / 2;
        // Keeps the box at least 50px from the top and shifts it 20px above centre to leave room
        // for the title lines below it.
        int boxY = Math.max(50, f_96544_ / 2 - boxH / 2 - 20);

        // 展示框底边由小放大入场
        gfx.m_280168_().m_85836_();
        float s = 0.9f + 0.1f * t;
        gfx.m_280168_().m_252880_(cx, boxY + boxH / 2f, 0);
        gfx.m_280168_().m_85841_(s, s, 1f);
        // Translate, scale, translate back makes the 0.9→1.0 scale pivot on the box centre rather
        // than the screen origin.
        gfx.m_280168_().m_252880_(-cx, -(boxY + boxH / 2f), 0);

        gfx.m_280509_(boxX, boxY + boxH - 3, boxX + boxW, boxY + boxH, this.color);
        gfx.m_280168_().m_85849_();

        // 标题 (不跟模型缩放)
        int textY = boxY + boxH + 14;
        gfx.m_280653_(f_96547_, Component.m_237113_(this.gunLabel).m_130940_(ChatFormatting.BOLD), cx, textY, 0xFFFFFFFF);
        gfx.m_280653_(f_96547_, Component.m_237113_(this.skinName), cx, textY + 14, this.color | 0xFF000000);
        gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t("inspect.hint")), cx, f_96544_ - 22, 0xFF808080);
        renderSwitcher(gfx, mouseX, mouseY, t);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // The model is skipped until openProgress passes 0.3, about 29ms after opening, and its
        // size then grows with t.
        if (t > 0.3f && knife != null) renderKnife(gfx, cx, boxY, boxW, boxH, t);
        else if (t > 0.3f) {
            SkinModelRenderer.render(gfx, this.stack, cx, boxY + (boxH - 4) / 2f, 200,
                    this.baseScale * this.zoom * t, this.yaw, this.pitch,
                    0, 0,
                    0, START_YAW,
                    START_PITCH);
        }
    }

    /** 刀检视渲染: 惯性/静止摇晃 + 盒内阴影, 驱动 CsKnifeRenderer */
    private void renderKnife(GuiGraphics gfx, int cx, int boxY, int boxW, int boxH, float t) {
        long now = System.nanoTime();
        // dt is capped at 0.1s so a long pause between frames cannot overshoot the zoom easing or
        // collapse the damping in one step.
        float dt = Math.min(0.1f, (now - lastFrameNs) / 1_000_000_000f);
        lastFrameNs = now;
        // At 60fps dt*10 ≈ 0.17, so zoom closes about a sixth of the remaining gap to zoomTarget
        // each frame.
        zoom += (zoomTarget - zoom) * Math.min(1f, dt * 10f); // 缓动逼近目标缩放

        if (!dragging) {
            // Velocity is added once per frame, so the spin speed follows the frame rate.
            yaw += velYaw;
            pitch = Math.max(-85f, Math.min(85f, pitch + velPitch));
            // 0.9 raised to the 60fps-frame count keeps decay per second the same: about 0.9 per
            // frame at 60fps and 0.81 per frame at 30fps.
            float damp = (float) Math.pow(0.9, dt * 60);
            velYaw *= damp;
            velPitch *= damp;
            // Small leftovers are snapped to zero so the model comes to rest instead of drifting
            // forever.
            if (Math.abs(velYaw) < 0.02f) velYaw = 0;
            if (Math.abs(velPitch) < 0.02f) velPitch = 0;
        }
        // 静止摇晃: 1.5s 无交互后渐入, 幅度 ±9°/±2.5°
        long quiet = System.currentTimeMillis() - lastInteractMs;
        // The ramp starts 1500ms after the last interaction and reaches full strength 1200ms
        // later; at 2100ms quiet, idle = 0.5.
        float idle = Math.max(0f, Math.min(1f, (quiet - 1500) / 1200f));
        float sway = (float) Math.sin(System.currentTimeMillis() / 1100.0) * 9f * idle;
        float swayP = (float) Math.sin(System.currentTimeMillis() / 1700.0) * 2.5f * idle;

        // Scales with the box, then with zoom and the open animation; a 440×290 box at zoom 1 and
        // t=1 gives min(118.8, 145) = 118.8.
        float size = Math.min(boxW * 0.27f, boxH * 0.5f) * zoom * t;
        float cy = boxY + (boxH - 4) / 2f;

        //  接地阴影: 逐层缩小的半透明椭圆叠加
        int shY = (int) (cy + size * 0.78f);
        int rw = (int) (size * 1.05f), rh = (int) Math.max(3, size * 0.1f);
        for (int layer = 0; layer < 5; layer++) {
            // Layers shrink to 1, 0.83, 0.66, 0.49 and 0.32 of full size. Each overlapping layer
            // adds another 0x12-alpha black strip, so the centre ends up darker than the rim.
            float k = 1f - layer * 0.17f;
            int w = (int) (rw * k), h = (int) (rh * k);
            for (int dy = -h; dy <= h; dy++) {
                // Ellipse half-width at row dy, from x = w·√(1-(dy/h)²), so rows narrow toward the
                // top and bottom edges.
                int half = (int) (w * Math.sqrt(1.0 - (double) dy / h * ((double) dy / h)));
                gfx.m_280509_(cx - half, shY + dy, cx + half, shY + dy + 1, 0x12000000);
            }
        }

        // Sway is added only at draw time and never stored into yaw or pitch, so it disappears the
        // moment interaction resets idle to 0.
        CsKnifeRenderer.render(gfx, knife.file(), cx, cy, 200, size * 0.82f,
                yaw + sway, pitch + swayP, KNIFE_ROLL);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
