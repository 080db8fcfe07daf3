// Stand-in for Forge's ItemTossEvent, so this project runs here without the game.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Extends EntityEvent directly here, whereas Forge's ItemTossEvent extends ItemEvent.
 */
@Cancelable
public class ItemTossEvent extends EntityEvent {
    private final ItemEntity item;
    private final Player player;

    public ItemTossEvent(ItemEntity item, Player player) {
        super(item);
        this.item = item;
        this.player = player;
    }

    @Override
    public ItemEntity getEntity() { return item; }

    public Player getPlayer() { return player; }
}
