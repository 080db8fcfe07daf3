// Stand-in for Minecraft 1.20.1's ChestMenu (an open container), so this project runs here without the game.
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final Component title;

    public ChestMenu(Container container, Component title) {
        super(nextContainerId());
        this.container = container;
        this.title = title;
    }

    public Component getTitle() { return title; }
}
