package com.daltafen.csmenu.client.render;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

/**
 * Рендер ножа мешем: сетка из {@code csmenu/knives/<file>.mesh},
 * текстура {@code csmenu/textures/knife/<file>.png}. Освещение считается по нормалям
 * от фиксированного направления света плюс минимум окружения и пишется в цвета вершин.
 */
public final class CsKnifeRenderer {

    /** Минимум света для теневой стороны. */
    private static final float AMBIENT = 0.42f;
    /** Нормированное направление света. */
    private static final float LX, LY, LZ;
    static {
        float x = -0.35f, y = 0.8f, z = 0.6f;
        float n = (float) Math.sqrt(x * x + y * y + z * z);
        LX = x / n;
        LY = y / n;
        LZ = z / n;
    }

    private CsKnifeRenderer() {
    }

    /**
     * Нарисовать нож с центром (cx, cy). Поворот: {@code yaw} вокруг Y и {@code pitch} вокруг X.
     *
     * @return false, если меш не загрузился
     */
    public static boolean render(GuiGraphics gfx, String file, float cx, float cy, float z,
                                 float size, float yaw, float pitch) {
        return render(gfx, file, cx, cy, z, size, yaw, pitch, 0f);
    }

    /** Как выше, плюс {@code roll} вокруг Z. */
    public static boolean render(GuiGraphics gfx, String file, float cx, float cy, float z,
                                 float size, float yaw, float pitch, float roll) {
        CsKnifeMesh m = CsKnifeMesh.get(file);
        if (m == null) return false;
        Minecraft mc = Minecraft.m_91087_();
        PoseStack pose = gfx.m_280168_();

        gfx.m_280262_();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        Lighting.m_84930_();

        pose.m_85836_();
        pose.m_252880_(cx, cy, z);
        pose.m_85841_(size, -size, size); // ось Y модели — вверх на экране
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        if (roll != 0f) pose.m_252781_(Axis.f_252403_.m_252977_(roll));

        // те же повороты применяются к нормалям для расчёта освещения
        double ya = Math.toRadians(yaw), pa = Math.toRadians(pitch);
        float cyw = (float) Math.cos(ya), syw = (float) Math.sin(ya);
        float cp = (float) Math.cos(pa), sp = (float) Math.sin(pa);
        double ra = Math.toRadians(roll);
        float cr = (float) Math.cos(ra), sr = (float) Math.sin(ra);

        int vc = m.vertexCount();
        if (shade.length < vc) shade = new float[vc];
        for (int i = 0; i < vc; i++) {
            // нормаль: roll вокруг Z, затем yaw вокруг Y, затем pitch вокруг X
            float nx0 = m.nor[i * 3], ny0 = m.nor[i * 3 + 1], nz = m.nor[i * 3 + 2];
            float nx = nx0 * cr - ny0 * sr, ny = nx0 * sr + ny0 * cr;
            float x1 = nx * cyw + nz * syw, z1 = -nx * syw + nz * cyw;
            float y2 = ny * cp - z1 * sp, z2 = ny * sp + z1 * cp;
            float d = Math.max(0f, x1 * LX + y2 * LY + z2 * LZ);
            float back = Math.max(0f, -(x1 * LX + y2 * LY + z2 * LZ)) * 0.35f; // слабая подсветка обратной стороны
            shade[i] = Math.min(1f, AMBIENT + (1f - AMBIENT) * Math.max(d, back));
        }

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(m.texture));
        Matrix4f mat = pose.m_85850_().m_252922_();
        int[] idx = m.idx;
        for (int t = 0; t + 2 < idx.length; t += 3) {
            int a = idx[t], b = idx[t + 1], c = idx[t + 2];
            vertex(consumer, mat, m, a);
            vertex(consumer, mat, m, b);
            vertex(consumer, mat, m, c);
            vertex(consumer, mat, m, c); // вырожденный четвёртый: тип рендера рисует квадами, а меш из треугольников
        }
        buffers.m_109911_();
        gfx.m_280262_();
        pose.m_85849_();

        Lighting.m_84931_();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.depthMask(true);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        return true;
    }

    private static float[] shade = new float[0]; // переиспользуемый буфер освещённости вершин

    private static void vertex(VertexConsumer vc, Matrix4f mat, CsKnifeMesh m, int i) {
        int c = Math.round(shade[i] * 255f);
        vc.m_252986_(mat, m.pos[i * 3], m.pos[i * 3 + 1], m.pos[i * 3 + 2])
                .m_6122_(c, c, c, 0xFF)
                .m_7421_(m.uv[i * 2], m.uv[i * 2 + 1])
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_5601_(0f, 1f, 0f) // освещение уже заложено в цвет вершин
                .m_5752_();
    }
}
