// Stand-in for Minecraft 1.20.1's ItemEntity (an item lying in the world), so this project runs here without the game.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    @Nullable private UUID thrower;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        moveTo(x, y, z, 0, 0);
    }

    public ItemStack m_32055_() { return item; }

    public void setThrower(UUID id) { thrower = id; }

    @Override
    public Component getName() { return item.m_41786_(); }
}
