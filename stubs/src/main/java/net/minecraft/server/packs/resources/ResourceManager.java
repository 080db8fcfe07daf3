// Stand-in for Minecraft 1.20.1's ResourceManager over the class path's assets/ folders, so this project runs here without the game.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

import standin.Classpath;

public class ResourceManager implements ResourceProvider {
    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        List<URL> urls = Classpath.resources("assets/" + id.m_135827_() + "/" + id.m_135815_());
        return urls.isEmpty() ? Optional.empty() : Optional.of(new Resource(urls.get(urls.size() - 1)));
    }

    /** Every resource under assets/<ns>/<path>/ whose id passes the filter. */
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (String file : Classpath.list("assets/")) {
            String[] p = file.split("/", 3);
            if (p.length < 3 || !p[2].startsWith(path + "/")) continue;
            ResourceLocation id = ResourceLocation.m_135820_(p[1] + ":" + p[2]);
            if (id != null && filter.test(id)) m_213713_(id).ifPresent(r -> out.put(id, r));
        }
        return out;
    }
}
