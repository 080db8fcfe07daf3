// Stand-in for Minecraft 1.20.1's TooltipFlag, so this project runs here without the game.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
