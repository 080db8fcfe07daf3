// Stand-in for Minecraft 1.20.1's integrated server: one flat overworld, its players and commands, so this project runs here without the game.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld;
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public MinecraftServer(Path worldDir, Level.Shared shared) {
        this.worldDir = worldDir;
        try {
            java.nio.file.Files.createDirectories(worldDir);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException("Cannot create the world folder " + worldDir, e);
        }
        this.overworld = new ServerLevel(this, shared, worldDir.resolve("data").toFile());
    }

    public PlayerList m_6846_() { return playerList; }

    public ServerLevel m_129783_() { return overworld; }

    public Commands m_129892_() { return commands; }

    public GameProfileCache m_129927_() { return profileCache; }

    public int m_129921_() { return tickCount; }

    public Path m_129843_(LevelResource r) { return worldDir.resolve(r.getId()).normalize(); }

    public boolean isDedicatedServer() { return false; }

    /**
     * The source sits at the origin, whereas the game places it at the overworld spawn.
     */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, null, Vec3.ZERO, overworld, 4, "Server", Component.m_237113_("Server"));
    }

    /** The operator level of a profile (0 when not an operator). */
    public int getProfilePermissions(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }

    public int getProfilePermissions(Entity e) { return e instanceof ServerPlayer p ? getProfilePermissions(p.m_36316_()) : 0; }

    public void setOpLevel(UUID player, int level) { ops.put(player, level); }

    /**
     * The task always waits for runTasks, whereas the game runs it at once when called on the
     * server thread.
     */
    public void execute(Runnable r) { tasks.add(r); }

    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    public void tickCounter() { tickCount++; }
}
