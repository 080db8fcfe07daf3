// Stand-in for Mojang authlib's GameProfile, so this project runs here without the game.
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    /**
     * Takes any id and name, even both null, whereas authlib's constructor throws when both are
     * missing.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    public PropertyMap getProperties() { return properties; }

    @Override
    public boolean equals(Object o) { return o instanceof GameProfile g && java.util.Objects.equals(g.id, id) && java.util.Objects.equals(g.name, name); }

    @Override
    public int hashCode() { return java.util.Objects.hash(id, name); }

    @Override
    public String toString() { return "GameProfile[id=" + id + ", name=" + name + "]"; }
}
