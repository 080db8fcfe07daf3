// Stand-in for Minecraft 1.20.1's CubeMap (a panorama of six faces): each frame draws the faces' placeholders, so this project runs here without the game.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class CubeMap {
    private final ResourceLocation[] faces = new ResourceLocation[6];

    public CubeMap(ResourceLocation base) {
        for (int i = 0; i < 6; i++) faces[i] = new ResourceLocation(base.m_135827_(), base.m_135815_() + "_" + i + ".png");
    }

    /** Would draw the six faces around the camera; here the faces' textures are looked up (no GPU). */
    public void m_108849_(Minecraft mc, float xRot, float yRot, float alpha) {
        for (ResourceLocation f : faces) mc.m_91097_().m_118506_(f);
    }
}
