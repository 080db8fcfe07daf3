// Stand-in for Mojang's RenderSystem: GL state calls do nothing here (no GPU), except the shader colour, which is kept, so this project runs here without the game.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static final float[] SHADER_COLOR = { 1, 1, 1, 1 };

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void depthMask(boolean flag) {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void setShader(Supplier<ShaderInstance> shader) {}

    public static void setShaderTexture(int unit, ResourceLocation texture) {}

    public static void setShaderTexture(int unit, int glId) {}

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() { return SHADER_COLOR; }
}
