// Stand-in for Minecraft 1.20.1's User (the player's name and offline UUID), so this project runs here without the game.
package net.minecraft.client;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class User {
    private final String name;
    private final UUID id;

    public User(String name) {
        this.name = name;
        this.id = offlineId(name);
    }

    /** The UUID an offline server gives a name, as the game computes it. */
    public static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public String m_92546_() { return name; }

    public UUID m_240411_() { return id; }
}
