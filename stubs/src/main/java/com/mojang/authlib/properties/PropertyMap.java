// Stand-in for Mojang authlib's PropertyMap (a multimap of properties by name), so this project runs here without the game.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    /**
     * Unlike Guava, absent names give an unmodifiable list.
     */
    public Collection<Property> get(String name) { return map.getOrDefault(name, List.of()); }

    public boolean put(String name, Property p) { return map.computeIfAbsent(name, k -> new ArrayList<>()).add(p); }

    public boolean isEmpty() { return map.isEmpty(); }
}
