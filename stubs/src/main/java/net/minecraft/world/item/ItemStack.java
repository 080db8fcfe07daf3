// Stand-in for Minecraft 1.20.1's ItemStack (item, count, NBT tag), so this project runs here without the game.
package net.minecraft.world.item;

import java.util.Objects;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);
    public static final ItemStack EMPTY = f_41583_;

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void grow(int n) { count += n; }

    public void m_41774_(int n) { count -= n; }

    public int getMaxStackSize() { return item == null ? 64 : item.getMaxStackSize(); }

    public ItemStack split(int n) {
        int k = Math.min(n, count);
        ItemStack out = m_41777_();
        out.count = k;
        count -= k;
        return out;
    }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    @Nullable
    public CompoundTag m_41783_() { return tag; }

    public boolean m_41782_() { return tag != null && !tag.isEmpty(); }

    public void setTag(@Nullable CompoundTag t) { tag = t; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!root.m_128425_(key, 10)) root.m_128365_(key, new CompoundTag());
        return root.m_128469_(key);
    }

    public void m_41749_(String key) {
        if (tag != null) {
            tag.m_128473_(key);
            if (tag.isEmpty()) tag = null;
        }
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.m_6426_();
        return s;
    }

    /**
     * Only a JSON object's "text" field or a JSON string is read here, so styling, translations
     * and nested parts are lost, and unparsable JSON shows the raw string. The game deserializes
     * the full component and removes a Name it cannot parse.
     */
    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            String name = display.m_128461_("Name");
            try {
                var json = com.google.gson.JsonParser.parseString(name);
                if (json.isJsonObject() && json.getAsJsonObject().has("text")) return Component.m_237113_(json.getAsJsonObject().get("text").getAsString());
                if (json.isJsonPrimitive()) return Component.m_237113_(json.getAsString());
            } catch (RuntimeException ignored) {
            }
            return Component.m_237113_(name);
        }
        return m_41720_().m_7626_(this);
    }

    /**
     * True for any Enchantments key here; the game also needs it to be a non-empty list.
     */
    public boolean m_41793_() { return tag != null && tag.m_128441_("Enchantments"); }

    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return !a.m_41619_() && !b.m_41619_() && a.m_41613_() == b.m_41613_() && isSameItemSameTags(a, b);
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(in.m_128461_("id")));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack s = new ItemStack(item, in.getByte("Count"));
        if (in.m_128425_("tag", 10)) s.tag = in.m_128469_("tag").m_6426_();
        return s;
    }

    @Override
    public String toString() { return m_41613_() + " " + ForgeRegistries.ITEMS.getKey(m_41720_()) + (tag == null ? "" : tag.toString()); }
}
