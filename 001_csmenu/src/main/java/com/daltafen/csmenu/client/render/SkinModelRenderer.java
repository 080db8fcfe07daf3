package com.daltafen.csmenu.client.render;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * 3D-модель предмета (пушка со скином, кейс) в GUI: центр (cx, cy) на слое z, {@code scale} пикселей
 * на единицу модели, смещение offX/offY (в единицах модели), повороты yaw / pitch / roll — через рендер предметов игры.
 */
public final class SkinModelRenderer {

    private SkinModelRenderer() {
    }

    public static void render(GuiGraphics gfx, ItemStack stack, float cx, float cy, float z,
                              float scale, float yaw, float pitch) {
        render(gfx, stack, cx, cy, z, scale, yaw, pitch, 0f, 0f, 0f);
    }

    public static void render(GuiGraphics gfx, ItemStack stack, float cx, float cy, float z,
                              float scale, float yaw, float pitch, float roll, float offX, float offY) {
        render(gfx, stack, cx, cy, z, scale, yaw, pitch, roll, offX, offY, yaw, pitch);
    }

    /**
     * Как выше; baseYaw/basePitch — исходный ракурс плитки: модель ставится в него, а отклонение
     * yaw/pitch от него поворачивает её вокруг осей экрана (перетаскивание мышью).
     */
    public static void render(GuiGraphics gfx, ItemStack stack, float cx, float cy, float z,
                              float scale, float yaw, float pitch, float roll, float offX, float offY,
                              float baseYaw, float basePitch) {
        if (stack.m_41619_()) return;
        PoseStack pose = gfx.m_280168_();
        gfx.m_280262_();
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        Lighting.m_84931_();
        pose.m_85836_();
        pose.m_252880_(cx, cy, z);
        pose.m_85841_(scale, -scale, scale); // ось Y модели — вверх на экране
        pose.m_252880_(offX, offY, 0f); // смещение — в единицах модели (CASE_OFF_Y = 0.18)
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch - basePitch));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw - baseYaw));
        pose.m_252781_(Axis.f_252529_.m_252977_(basePitch));
        pose.m_252781_(Axis.f_252436_.m_252977_(baseYaw));
        if (roll != 0f) pose.m_252781_(Axis.f_252403_.m_252977_(roll));
        renderFixed(gfx, stack);
        pose.m_85849_();
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /** Предмет в текущей позе (вид FIXED), как в рамке; освещение — полное. */
    public static void renderFixed(GuiGraphics gfx, ItemStack stack) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.f_118083_,
                gfx.m_280168_(), gfx.m_280091_(), mc.f_91073_, 0);
        gfx.m_280262_();
    }
}
