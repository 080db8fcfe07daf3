// Stand-in for Minecraft 1.20.1's Registry (only its type, used in registry keys), so this project runs here without the game.
package net.minecraft.core;

public interface Registry<T> {}
