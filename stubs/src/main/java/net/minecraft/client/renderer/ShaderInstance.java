// Stand-in for Minecraft 1.20.1's ShaderInstance (no shaders here), so this project runs here without the game.
package net.minecraft.client.renderer;

public class ShaderInstance {}
