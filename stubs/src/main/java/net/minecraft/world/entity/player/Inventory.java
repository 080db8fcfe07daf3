// Stand-in for Minecraft 1.20.1's player Inventory (36 slots, the selected hotbar slot), so this project runs here without the game.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.f_41583_));
    public int f_35977_;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    /**
     * Counts only the 36 main slots, while the game's inventory also counts armor and offhand, 41
     * in all.
     */
    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < items.size()) items.set(slot, stack); }

    public ItemStack getSelected() { return m_8020_(f_35977_); }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        ItemStack out = s.split(count);
        if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return out;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41619_()) return i;
        return -1;
    }

    /** Adds the stack: first onto matching stacks, then into free slots (selected first); what fits is taken from it. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            ItemStack s = items.get(i);
            if (!s.m_41619_() && ItemStack.isSameItemSameTags(s, stack) && s.m_41613_() < s.getMaxStackSize()) {
                int n = Math.min(stack.m_41613_(), s.getMaxStackSize() - s.m_41613_());
                s.grow(n);
                stack.m_41774_(n);
            }
        }
        while (!stack.m_41619_()) {
            // Takes the selected slot first when it is empty, while the game fills the first empty
            // main slot.
            int free = items.get(f_35977_).m_41619_() ? f_35977_ : getFreeSlot();
            if (free < 0) return false;
            items.set(free, stack.split(Math.min(stack.m_41613_(), stack.getMaxStackSize())));
        }
        return true;
    }
}
