package com.ixbevo.cs2minimap.compat;

import com.ixbevo.cs2minimap.api.Cs2MinimapApi;
import com.ixbevo.cs2minimap.server.ServerEvents;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;

/**
 * Optional compatibility with FPSMatch, resolved entirely by reflection so
 * the mod carries no compile-time dependency on it. Team membership, deaths
 * and alive state come from FPSMatch's own API.
 */
public final class FpsMatchCompat {
    private static final String BASE = "com.ptcrys.fpsmatch.";
    private static boolean active = false;

    // Methods resolved once in init(); null when FPSMatch is absent.
    private static Method coreInitialized;
    private static Method coreGetInstance;
    private static Method coreGetMapByPlayer;
    private static Method mapGetMapTeams;
    private static Method mapIsStart;
    private static Method teamsGetTeamByPlayer;
    private static Method teamsGetPlayerData;
    private static Method teamGetFixedName;
    private static Method teamIsSpectator;
    private static Method dataIsLiving;

    private FpsMatchCompat() {
    }

    /** True once {@link #init()} found a compatible FPSMatch install. */
    public static boolean isActive() {
        return active;
    }

    /** A no-op when FPSMatch is absent. */
    public static void init() {
        if (!ModList.get().isLoaded("fpsmatch")) {
            return;
        }
        try {
            ClassLoader cl = FpsMatchCompat.class.getClassLoader();
            Class<?> core = Class.forName(BASE + "core.FPSMCore", true, cl);
            Class<?> map = Class.forName(BASE + "core.map.BaseMap", true, cl);
            Class<?> teams = Class.forName(BASE + "core.team.MapTeams", true, cl);
            Class<?> team = Class.forName(BASE + "core.team.BaseTeam", true, cl);
            Class<?> data = Class.forName(BASE + "core.data.PlayerData", true, cl);

            coreInitialized = core.getMethod("initialized");
            coreGetInstance = core.getMethod("getInstance");
            coreGetMapByPlayer = core.getMethod("getMapByPlayer", Player.class);
            mapGetMapTeams = map.getMethod("getMapTeams");
            mapIsStart = map.getMethod("isStart");
            teamsGetTeamByPlayer = teams.getMethod("getTeamByPlayer", Player.class);
            teamsGetPlayerData = teams.getMethod("getPlayerData", ServerPlayer.class);
            teamGetFixedName = team.getMethod("getFixedName");
            teamIsSpectator = team.getMethod("isSpectator");
            dataIsLiving = data.getMethod("isLiving");

            Class<?> deathEvent = Class.forName(BASE + "common.event.FPSMapEvent$PlayerEvent$DeathEvent",
                    true, cl);
            Method getPlayer = deathEvent.getMethod("getPlayer");
            Method getAttacker = deathEvent.getMethod("getAttacker");

            Consumer<Event> onDeath = ev -> {
                try {
                    ServerPlayer victim = (ServerPlayer) getPlayer.invoke(ev);
                    Optional<?> att = (Optional<?>) getAttacker.invoke(ev);
                    ServerPlayer killer = att.isPresent() && att.get() instanceof ServerPlayer sp ? sp : null;
                    ServerEvents.reportDeath(victim, killer);
                } catch (Throwable ignored) {
                    // Ignore events that fail to resolve.
                }
            };
            // The event class is only known at runtime, so register against it explicitly.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, (Class<Event>) deathEvent, onDeath);

            Cs2MinimapApi.setAliveProvider(FpsMatchCompat::isLiving);
            active = true;
        } catch (Throwable t) {
            active = false;
            LogManager.getLogger("cs2minimap").warn(
                    "FPSMatch is installed but its API did not match what cs2minimap expects;"
                            + " using scoreboard teams instead.", t);
        }
    }

    /**
     * The fixed team name FPSMatch assigned to this player, or null (also for
     * spectators) to fall back to scoreboard teams.
     */
    @Nullable
    public static String getTeam(ServerPlayer player) {
        try {
            if (!(boolean) coreInitialized.invoke(null)) {
                return null;
            }

            Object core = coreGetInstance.invoke(null);
            Optional<?> map = (Optional<?>) coreGetMapByPlayer.invoke(core, player);

            if (map.isEmpty()) {
                return null;
            }

            Object teams = mapGetMapTeams.invoke(map.get());
            Optional<?> t = (Optional<?>) teamsGetTeamByPlayer.invoke(teams, player);

            if (t.isEmpty()) {
                return null;
            }

            if ((boolean) teamIsSpectator.invoke(t.get())) {
                return null;
            }

            return (String) teamGetFixedName.invoke(t.get());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Whether FPSMatch considers the player alive in a running match. Unsure
     * states count as alive, so a broken lookup fails toward showing the player.
     */
    private static boolean isLiving(ServerPlayer player) {
        try {
            if (!(boolean) coreInitialized.invoke(null)) return true;
            Object core = coreGetInstance.invoke(null);
            Optional<?> map = (Optional<?>) coreGetMapByPlayer.invoke(core, player);
            if (map.isEmpty()) return true;
            if (!(boolean) mapIsStart.invoke(map.get())) return true; // pre-match: everyone alive
            Object teams = mapGetMapTeams.invoke(map.get());
            Optional<?> data = (Optional<?>) teamsGetPlayerData.invoke(teams, player);
            // No player data counts as alive.
            return data.isEmpty() || (boolean) dataIsLiving.invoke(data.get());
        } catch (Throwable ignored) {
            return true;
        }
    }
}
