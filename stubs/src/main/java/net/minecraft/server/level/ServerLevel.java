// Stand-in for Minecraft 1.20.1's ServerLevel: the server's flat overworld, its entities and saved data, so this project runs here without the game.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import standin.Launcher;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, Level.Shared shared, File dataDir) {
        super(false, shared);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() { return players; }

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    @Override
    public boolean m_7967_(Entity e) {
        e.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        return super.m_7967_(e);
    }

    public void addPlayer(ServerPlayer p) {
        p.setLevel(this);
        players.add(p);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(p, this));
    }

    public void removePlayer(ServerPlayer p) { players.remove(p); }

    /** Sends the sound to the players in range (16 blocks per unit of volume), as the game does. */
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        for (ServerPlayer p : players) {
            if (p == except) continue;
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            if (dx * dx + dy * dy + dz * dz < range * range) Launcher.current().soundToClient(p, sound, source, volume, pitch, x, y, z);
        }
    }

    /** Ticks the non-player entities; removed ones leave the level. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
            if (e.isRemoved()) entities.remove(e);
        }
    }
}
