// Stand-in for Minecraft 1.20.1's GameRenderer (no shaders here), so this project runs here without the game.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera = new Camera();

    public Camera getMainCamera() { return camera; }

    @Nullable
    public static ShaderInstance m_172811_() { return null; }

    @Nullable
    public static ShaderInstance m_172820_() { return null; }
}
