// Stand-in for Minecraft 1.20.1's InteractionResult, so this project runs here without the game.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;
}
