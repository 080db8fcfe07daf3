// Stand-in for Minecraft 1.20.1's ClientPacketListener (the tab list of the server's players), so this project runs here without the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public Collection<PlayerInfo> m_105142_() { return new ArrayList<>(players.values()); }

    @Nullable
    public PlayerInfo m_104949_(UUID id) { return players.get(id); }

    @Nullable
    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo p : players.values()) if (p.m_105312_().getName().equals(name)) return p;
        return null;
    }

    /** Keeps the tab list equal to the given profiles. */
    public void setPlayers(Collection<GameProfile> profiles) {
        players.keySet().retainAll(profiles.stream().map(GameProfile::getId).toList());
        for (GameProfile p : profiles) players.computeIfAbsent(p.getId(), k -> new PlayerInfo(p));
    }
}
