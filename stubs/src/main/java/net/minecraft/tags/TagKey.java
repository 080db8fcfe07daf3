// Stand-in for Minecraft 1.20.1's TagKey, so this project runs here without the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/**
 * No registry is held here, so keys with the same location in different registries are equal.
 */
public record TagKey<T>(ResourceLocation location) {}
