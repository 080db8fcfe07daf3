// Stand-in for Minecraft 1.20.1's CreativeModeTab, so this project runs here without the game.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return title; }

    /** The items the tab lists, as its generator gives them. */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> out = new ArrayList<>();
        // Runs the generator on each call with permissions off and keeps every stack whatever its
        // visibility or count, while the game caches the list, leaves out search-tab-only stacks
        // and throws on duplicates or a count other than 1.
        generator.accept(new ItemDisplayParameters(false), (stack, visibility) -> out.add(stack));
        return out;
    }

    public record ItemDisplayParameters(boolean hasPermissions) {}

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }

        default void m_246326_(ItemLike item) { accept(new ItemStack(item)); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output out);
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> {};

        public Builder m_257941_(Component t) {
            title = t;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> i) {
            icon = i;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator g) {
            generator = g;
            return this;
        }

        public CreativeModeTab m_257652_() { return new CreativeModeTab(title, icon, generator); }
    }
}
