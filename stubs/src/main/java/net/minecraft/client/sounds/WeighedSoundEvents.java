// Stand-in for Minecraft 1.20.1's WeighedSoundEvents (a sound event known from sounds.json), so this project runs here without the game.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record WeighedSoundEvents(ResourceLocation location, List<String> sounds) {}
