// Stand-in for Minecraft 1.20.1's InteractionHand, so this project runs here without the game.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
