package com.ixbevo.cs2minimap.api;

import com.ixbevo.cs2minimap.compat.FpsMatchCompat;
import com.ixbevo.cs2minimap.server.ServerEvents;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Team;

import org.jetbrains.annotations.Nullable;

/**
 * Integration hooks for minigame mods.
 *
 * <p>Call {@link #reportDeath(ServerPlayer, ServerPlayer)} from your death path.
 * Team assignment can be bridged from your plugin via
 * {@link #setTeamProvider(TeamProvider)} so players don't need vanilla scoreboard
 * teams.
 */
public final class Cs2MinimapApi {

    /** Player marker palette; the default colour is picked by index within the team. */
    public enum PriorityColor {
        YELLOW(0xE9C62E),
        PURPLE(0xB43CC8),
        GREEN(0x3CB45A),
        BLUE(0x508CE6),
        ORANGE(0xE68228);

        public final int rgb;

        PriorityColor(int rgb) {
            this.rgb = rgb;
        }

        public static @Nullable PriorityColor byName(String s) {
            for (PriorityColor p : values()) {
                if (p.name().equalsIgnoreCase(s)) {
                    return p;
                }
            }
            return null;
        }
    }

    @FunctionalInterface
    public interface TeamProvider {
        @Nullable String getTeam(ServerPlayer player);
    }

    /** Optional: supply a player's colour directly, overriding overrides and the palette. */
    @FunctionalInterface
    public interface ColorProvider {
        @Nullable Integer getColor(ServerPlayer player);
    }

    @FunctionalInterface
    public interface AliveProvider {
        boolean isAlive(ServerPlayer player);
    }

    private static final Map<UUID, Integer> COLOR_OVERRIDES = new ConcurrentHashMap<>();
    private static volatile AliveProvider aliveProvider = p -> true;
    private static volatile TeamProvider teamProvider = p -> {
        if (FpsMatchCompat.isActive()) return FpsMatchCompat.getTeam(p);
        Team team = p.m_5647_();
        return team == null ? null : team.m_5758_();
    };
    private static volatile ColorProvider colorProvider = p -> null;

    private Cs2MinimapApi() {
    }

    /** Bridge team assignment from your plugin. Overrides the FPSMatch bridge. */
    public static void setTeamProvider(@Nullable TeamProvider provider) {
        teamProvider = provider == null ? p -> null : provider;
    }

    /** Extra alive check on top of the vanilla alive / spectator state. */
    public static void setAliveProvider(@Nullable AliveProvider provider) {
        aliveProvider = provider == null ? p -> true : provider;
    }

    /** Optional per-player colour. */
    public static void setColorProvider(@Nullable ColorProvider provider) {
        colorProvider = provider == null ? p -> null : provider;
    }

    /** Force a palette colour for a player, or null to clear the override. */
    public static void setPriorityColor(UUID player, @Nullable PriorityColor colour) {
        if (colour == null) {
            COLOR_OVERRIDES.remove(player);
        } else {
            COLOR_OVERRIDES.put(player, colour.rgb);
        }
    }

    public static void setColorRgb(UUID player, @Nullable Integer rgb) {
        if (rgb == null) {
            COLOR_OVERRIDES.remove(player);
        } else {
            COLOR_OVERRIDES.put(player, rgb & 0xFFFFFF);
        }
    }

    /** Report a death. {@code killer} may be null. */
    public static void reportDeath(ServerPlayer victim, @Nullable ServerPlayer killer) {
        ServerEvents.reportDeath(victim, killer);
    }

    // ---- internal -------------------------------------------------------

    public static @Nullable String getTeam(ServerPlayer player) {
        try {
            return teamProvider.getTeam(player);
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isAlive(ServerPlayer player) {
        try {
            return player.m_6084_() && !player.m_5833_() && aliveProvider.isAlive(player);
        } catch (Throwable t) {
            return true;
        }
    }

    public static int resolveColor(ServerPlayer player, int indexInTeam) {
        try {
            Integer supplied = colorProvider.getColor(player);
            if (supplied != null) return supplied & 0xFFFFFF;
        } catch (Throwable ignored) {
        }
        Integer override = COLOR_OVERRIDES.get(player.m_20148_());
        if (override != null) return override;
        PriorityColor[] all = PriorityColor.values();
        return all[Math.floorMod(indexInTeam, all.length)].rgb;
    }
}
