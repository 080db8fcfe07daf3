// Stand-in for Minecraft 1.20.1's DimensionDataStorage: SavedData in <world>/data/<name>.dat, so this project runs here without the game.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    /**
     * No data fixer, unlike the game; tags load as stored.
     */
    public DimensionDataStorage(File dir) { this.dir = dir; }

    private File file(String name) { return new File(dir, name + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            File f = file(name);
            if (f.exists()) {
                try {
                    d = load.apply(NbtIo.m_128937_(f).m_128469_("data"));
                } catch (IOException e) {
                    // Throws, where the game logs the error and creates fresh data instead.
                    throw new java.io.UncheckedIOException("Error loading saved data: " + name, e);
                }
            } else d = create.get();
            cache.put(name, d);
        }
        return (T) d;
    }

    public void save() { cache.forEach((name, d) -> d.save(file(name))); }
}
