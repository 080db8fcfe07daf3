// Stand-in for Minecraft 1.20.1's ResourceProvider, so this project runs here without the game.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    Optional<Resource> m_213713_(ResourceLocation id);
}
