// Stand-in for Forge's ForgeRegistries, so this project runs here without the game.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only five registries exist here, where Forge's ForgeRegistries holds many more, so byKey throws
 * for any other registry key.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event");
    /** Vanilla registries that Forge reaches by their key. */
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = make("creative_mode_tab");

    private static <T> IForgeRegistry<T> make(String name) {
        return new ForgeRegistry<>(ResourceKey.<Registry<T>>createRegistryKey(new ResourceLocation(name)));
    }

    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        for (IForgeRegistry<?> r : new IForgeRegistry<?>[] { ITEMS, BLOCKS, ENTITY_TYPES, SOUND_EVENTS, CREATIVE_MODE_TABS })
            if (r.getRegistryKey().m_135782_().equals(key.m_135782_())) return (IForgeRegistry<T>) r;
        throw new IllegalArgumentException("No registry " + key);
    }
}
