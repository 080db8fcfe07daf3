// Stand-in for Forge's registry implementation (ids to objects, both ways), so this project runs here without the game.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        V old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public V getValue(ResourceLocation id) { return id == null ? null : byId.get(id); }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public Set<ResourceLocation> getKeys() { return byId.keySet(); }

    @Override
    public Collection<V> getValues() { return byId.values(); }

    @Override
    public Iterator<V> iterator() { return byId.values().iterator(); }
}
