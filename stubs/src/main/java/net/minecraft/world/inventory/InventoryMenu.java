// Stand-in for Minecraft 1.20.1's InventoryMenu (the player's own inventory screen), so this project runs here without the game.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public final Player owner;

    public InventoryMenu(Player owner) {
        super(0);
        this.owner = owner;
    }
}
