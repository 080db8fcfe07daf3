// Stand-in for Minecraft 1.20.1's ItemLike, so this project runs here without the game.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
