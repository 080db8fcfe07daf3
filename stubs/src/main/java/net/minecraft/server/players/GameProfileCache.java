// Stand-in for Minecraft 1.20.1's GameProfileCache (the names of players who joined), so this project runs here without the game.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public void add(GameProfile p) { byId.put(p.getId(), p); }

    public Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }

    /**
     * Finds only profiles added here; the game also looks up unknown names online.
     */
    public Optional<GameProfile> get(String name) {
        return byId.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}
