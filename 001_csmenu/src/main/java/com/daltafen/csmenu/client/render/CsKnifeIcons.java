package com.daltafen.csmenu.client.render;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Плоские иконки ножей.
 * Файлы: textures/gui/knife/&lt;file&gt;.png.
 */
public final class CsKnifeIcons {
    private CsKnifeIcons() {}

    public static final int ICON_W = 320;
    public static final int ICON_H = 160;
    private static final ResourceLocation MELEE = new ResourceLocation("lrtactical:melee");

    public static ResourceLocation texture(String file) {
        return new ResourceLocation("csmenu", "textures/gui/knife/" + file + ".png");
    }

    /** Файл иконки для стака (по айди оружия), или null, если это не известный нож. */
    public static String fileOf(ItemStack stack) {
        if (stack.m_41619_() || !MELEE.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_())))
            return null;
        if (stack.m_41783_() == null) return null;
        CsKnifeCatalog.Knife k =
                CsKnifeCatalog.byId(stack.m_41783_().m_128461_("MeleeWeaponId"));
        return k == null ? null : k.file();
    }

    /**
     * Нарисовать иконку ножа плоско, с центром (cx,cy).
     *
     * @param widthPx на какую ширину растянуть иконку в пикселях экрана.
     */
    public static void draw(GuiGraphics gfx, String file, float cx, float cy, float z, float widthPx) {
        float k = widthPx / ICON_W;
        gfx.m_280262_();
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx, cy, z);
        gfx.m_280168_().m_85841_(k, k, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        gfx.m_280163_(texture(file), -ICON_W / 2, -ICON_H / 2, 0f, 0f, ICON_W, ICON_H, ICON_W, ICON_H);
        gfx.m_280168_().m_85849_();
    }

    /** Плоская иконка в масштабе 3D-модели ножа: ширина = {@code scale} · 2.05. */
    public static void drawAsModel(GuiGraphics gfx, String file, float cx, float cy, float z, float scale) {
        draw(gfx, file, cx, cy, z, scale * 2.05f);
    }
}
