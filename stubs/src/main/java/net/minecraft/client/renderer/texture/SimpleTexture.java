// Stand-in for Minecraft 1.20.1's SimpleTexture (a texture file of a resource pack; art is missing here), so this project runs here without the game.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) { this.location = location; }
}
