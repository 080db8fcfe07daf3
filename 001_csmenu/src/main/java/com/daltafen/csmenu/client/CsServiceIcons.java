package com.daltafen.csmenu.client;

import com.daltafen.csmenu.data.CsMedalCatalog;
import com.daltafen.csmenu.data.CsServiceRules;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Иконки наград в CS-стиле: GUI-картинки звания (лычки) и значка (медали).
 * Значок может рисоваться объёмным с 3D-наклоном.
 */
public final class CsServiceIcons {

    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();

    private CsServiceIcons() {
    }

    private static ResourceLocation rl(String path) {
        // One ResourceLocation is kept per path, so the same object is reused every frame.
        return CACHE.computeIfAbsent(path, p -> new ResourceLocation("csmenu", p));
    }

    /** Блит квадратной текстуры texSize×texSize по центру (cx, cy) с цветом ARGB. */
    private static void blit(GuiGraphics gfx, ResourceLocation tex, int texSize,
                             float cx, float cy, float size, int argb) {
        // The >>> keeps alpha in 0..255 even when the colour int is negative. A fully transparent
        // colour skips the draw.
        float a = ((argb >>> 24) & 0xFF) / 255f;
        if (a <= 0f) return;
        // The drawn size is rounded and is at least 1 px. The offset uses the unrounded size, so
        // the centre stays at (cx, cy).
        int px = Math.max(1, Math.round(size));
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        gfx.m_280246_(((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f,
                (argb & 0xFF) / 255f, a);
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx - size / 2f, cy - size / 2f, 0f);
        gfx.m_280411_(tex, 0, 0, px, px, 0f, 0f, texSize, texSize, texSize, texSize);
        gfx.m_280168_().m_85849_();
        // The colour is reset to white so later draws are not tinted.
        gfx.m_280246_(1f, 1f, 1f, 1f);
    }

    // ---- лычка (звание) ----

    public static void drawLevel(GuiGraphics gfx, int level, float cx, float cy, float size) {
        drawLevel(gfx, level, cx, cy, size, 0xFFFFFFFF);
    }

    public static void drawLevel(GuiGraphics gfx, int level, float cx, float cy, float size, int argb) {
        int lvl = CsServiceRules.clampLevel(level);
        // Sizes up to 34 use the "_s" 64 px texture. Larger sizes use the 128 px one.
        boolean small = size <= 34f;
        blit(gfx, rl("textures/gui/service/lvl_" + lvl + (small ? "_s" : "") + ".png"),
                small ? 64 : 128, cx, cy, size, argb);
    }

    // ---- значок (медаль) ----

    public static void drawMedal(GuiGraphics gfx, String medalId, float cx, float cy, float size, int argb) {
        if (!CsMedalCatalog.valid(medalId)) return;
        // Up to 28 uses 's' (64 px), up to 80 uses 'm' (128 px), and anything larger uses 'l' (256
        // px). Size 50 gives 'm'.
        char suf = size <= 28f ? 's' : size <= 80f ? 'm' : 'l';
        int tex = suf == 's' ? 64 : suf == 'm' ? 128 : 256;
        blit(gfx, rl(CsMedalCatalog.texture(medalId, suf)), tex, cx, cy, size, argb);
    }

    public static void drawMedal(GuiGraphics gfx, String medalId, float cx, float cy, float size) {
        drawMedal(gfx, medalId, cx, cy, size, 0xFFFFFFFF);
    }

    /** Маленький значок (медаль) как бейдж в углу аватара. */
    public static void drawBadge(GuiGraphics gfx, String medalId, float avatarX, float avatarY, float avatarSize) {
        if (!CsMedalCatalog.valid(medalId)) return;
        // The badge is 62% of the avatar, centred 0.18 of its own size from the avatar corner. An
        // avatar of 40 gives size 24.8 centred 4.46 in.
        float s = avatarSize * 0.62f;
        drawMedal(gfx, medalId, avatarX + s * 0.18f, avatarY + s * 0.18f, s);
    }

    // ---- полный 3D-значок: слои по Z + фейковая толщина кромки ----

    private static int lerpColor(int c1, int c2, float t) { // ARGB
        int r = Math.round(((c1 >> 16) & 0xFF) * (1 - t) + ((c2 >> 16) & 0xFF) * t);
        int g = Math.round(((c1 >> 8) & 0xFF) * (1 - t) + ((c2 >> 8) & 0xFF) * t);
        int b = Math.round((c1 & 0xFF) * (1 - t) + (c2 & 0xFF) * t);
        // The result is always opaque, whatever alpha c1 and c2 carry.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Число слоёв по Z в объёмном значке. */
    private static final int SLICES = 22;

    /** Значок-диск с толщиной по Z, повёрнутый по pitch и yaw: два крайних слоя — лицевые,
     *  остальные образуют кромку с градиентом цвета. */
    public static void drawMedal3d(GuiGraphics gfx, String medalId, float cx, float cy, float size,
                                   float yawDeg, float pitchDeg) {
        if (!CsMedalCatalog.valid(medalId)) return;
        ResourceLocation tex = rl(CsMedalCatalog.texture(medalId, 'l'));
        float depth = size * 0.085f; // толщина значка

        // порядок слоёв зависит от того, видна ли передняя сторона
        double yaw = Math.toRadians(yawDeg), pit = Math.toRadians(pitchDeg);
        // The draw order depends on whether the face points toward the viewer. When it does not,
        // the slice order is reversed.
        boolean front = Math.cos(yaw) * Math.cos(pit) >= 0;

        // At yaw 0 the shade is 1.0, and at 90° it is 0.78.
        float shade = 1f - 0.22f * (float) Math.abs(Math.sin(yaw)); // лицевые слои темнеют при повороте вбок
        int px = Math.round(size);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull(); // двусторонняя отрисовка
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx, cy, 120f);
        gfx.m_280168_().m_252781_(Axis.f_252529_.m_252977_(pitchDeg));
        gfx.m_280168_().m_252781_(Axis.f_252436_.m_252977_(yawDeg));

        for (int k = 0; k < SLICES; k++) {
            int i = front ? k : SLICES - 1 - k; // слои в порядке отрисовки
            // The slices span from -depth/2 to +depth/2. Size 100 gives depth 8.5 and a step of
            // 8.5 / 21, about 0.405.
            float z = (i / (float) (SLICES - 1) - 0.5f) * depth;
            int col;
            // Only i = 20 and 21 are face layers. The other 20 slices form the rim.
            if (i >= SLICES - 2) { // лицевые слои: серый по яркости shade
                int v = Math.round(255f * shade);
                col = 0xFF000000 | (v << 16) | (v << 8) | v;
            } else { // кромка: градиент от тёмного к светлому
                // Here t runs from 0 to 19/20, so the rim never fully reaches the light end
                // colour.
                col = lerpColor(0xFF6E5A25, 0xFFC9A545, i / (float) (SLICES - 2));
            }
            gfx.m_280246_(((col >> 16) & 0xFF) / 255f, ((col >> 8) & 0xFF) / 255f, (col & 0xFF) / 255f, 1f);
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(-size / 2f, -size / 2f, z);
            gfx.m_280411_(tex, 0, 0, px, px, 0f, 0f, 256, 256, 256, 256);
            gfx.m_280168_().m_85849_();
        }
        gfx.m_280168_().m_85849_();
        gfx.m_280246_(1f, 1f, 1f, 1f);
        // Culling is turned back on at the end of every call, whatever its state was before.
        RenderSystem.enableCull();
    }
}
