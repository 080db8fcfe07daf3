/*
 * Keeps connected clients' minimap state current from Forge server events, with Cs2MinimapApi
 * supplying team, color and alive status. Login sends the stored site list, each even server tick
 * rebuilds team groupings and sends every teamed player a TeamSyncPacket, and deaths become
 * DeathMarkerPackets for the victim's and killer's teams. SYNCED and LAST_DEATH are static, so
 * every handler and static caller shares them; onStopped clears both so nothing carries over to a
 * later server start. broadcastSites lets other code resend the full site list to everyone.
 */
package com.ixbevo.cs2minimap.server;

import com.ixbevo.cs2minimap.api.Cs2MinimapApi;
import com.ixbevo.cs2minimap.network.DeathMarkerPacket;
import com.ixbevo.cs2minimap.network.ModNetwork;
import com.ixbevo.cs2minimap.network.SitesPacket;
import com.ixbevo.cs2minimap.network.TeamSyncPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side event pump:
 *  - sends the site list to a player on login
 *  - every 2 ticks pushes each team member its alive mates in the same dimension + enemy IDs
 *  - reports player deaths to the dead player's team (allied + enemy markers)
 *  - registers the mod commands
 */
public class ServerEvents {

    /** Players currently receiving sync packets — to empty-sync them when they leave a team. */
    private static final Set<UUID> SYNCED = new HashSet<>();
    /** Last-report server tick per victim, to drop repeated reports within 10 ticks. */
    private static final Map<UUID, Integer> LAST_DEATH = new HashMap<>();

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        ModCommands.register(e.getDispatcher());
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // The server can be null here, and then no site list is sent.
            MinecraftServer server = sp.m_20194_();
            if (server != null) ModNetwork.sendTo(sp, new SitesPacket(SiteData.get(server).all()));
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // With the entry gone, a player who rejoins without a team gets no empty sync, because
        // SYNCED no longer lists them.
        SYNCED.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onStopped(ServerStoppedEvent e) {
        SYNCED.clear();
        LAST_DEATH.clear();
    }

    public static void broadcastSites(MinecraftServer server) {
        ModNetwork.sendToAll(new SitesPacket(SiteData.get(server).all()));
    }

    @SubscribeEvent
    public void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Odd tick counts return early, so ticks 100 and 102 sync but 101 does not.
        if (server.m_129921_() % 2 != 0) return;

        List<ServerPlayer> players = server.m_6846_().m_11314_();
        // teams maps a team name to its members and teamOf maps a member's UUID back to the name;
        // players whose team is null appear in neither.
        Map<String, List<ServerPlayer>> teams = new HashMap<>();
        Map<UUID, String> teamOf = new HashMap<>();
        for (ServerPlayer p : players) {
            String t = Cs2MinimapApi.getTeam(p);
            if (t != null) {
                teams.computeIfAbsent(t, k -> new ArrayList<>()).add(p);
                teamOf.put(p.m_20148_(), t);
            }
        }
        // resolve each member's color once (UUID-sorted index drives auto coloring, team-scoped)
        Map<UUID, Integer> colors = new HashMap<>();
        for (List<ServerPlayer> list : teams.values()) {
            // Sorting makes each index independent of player-list order, so a color stays put
            // across ticks; a member's index shifts only when someone with a lower UUID joins or
            // leaves.
            list.sort(java.util.Comparator.comparing(Entity::m_20148_));
            for (int i = 0; i < list.size(); i++) {
                colors.put(list.get(i).m_20148_(), Cs2MinimapApi.resolveColor(list.get(i), i));
            }
        }
        for (ServerPlayer p : players) {
            String team = teamOf.get(p.m_20148_());
            if (team == null) {
                // The remove returns true only on the first tick after the player loses their
                // team, so exactly one empty packet is sent, not one per tick.
                if (SYNCED.remove(p.m_20148_())) ModNetwork.sendTo(p, TeamSyncPacket.empty());
                continue;
            }
            List<TeamSyncPacket.Mate> mates = new ArrayList<>();
            for (ServerPlayer q : teams.get(team)) {
                // Skips the player themself, mates whose m_9236_ is a different object, and mates
                // isAlive rejects. colors.get cannot miss, because every team member got a color
                // above.
                if (q == p || q.m_9236_() != p.m_9236_() || !Cs2MinimapApi.isAlive(q)) continue;
                mates.add(new TeamSyncPacket.Mate(q.m_20148_(), q.m_20185_(), q.m_20186_(), q.m_20189_(), q.m_146908_(), colors.get(q.m_20148_())));
            }
            List<UUID> enemies = new ArrayList<>();
            // Enemies are all members of every other team, whatever their m_9236_ or alive state;
            // teamless players are never listed.
            for (Map.Entry<String, List<ServerPlayer>> en : teams.entrySet()) {
                if (en.getKey().equals(team)) continue;
                for (ServerPlayer q : en.getValue()) enemies.add(q.m_20148_());
            }
            SYNCED.add(p.m_20148_());
            ModNetwork.sendTo(p, new TeamSyncPacket(true, colors.get(p.m_20148_()), mates, enemies));
        }
    }

    /**
     * LOWEST priority makes this run after handlers registered at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;
        Entity src = e.getSource().m_7639_();
        // killer is null whenever the source entity is not a ServerPlayer.
        reportDeath(victim, src instanceof ServerPlayer k ? k : null);
    }

    /**
     * Sends a death marker at the victim's position to the victim's teammates in the
     * same dimension, and an enemy marker to the killer's team when the killer is on
     * another team.
     */
    public static void reportDeath(ServerPlayer victim, @Nullable ServerPlayer killer) {
        MinecraftServer server = victim.m_20194_();
        if (server == null) return;

        int now = server.m_129921_();
        // The tick is stored even when the report is dropped, so reports every 5 ticks are all
        // suppressed: 100 reports, 105 is dropped (5), 112 is dropped (7 against 105).
        Integer last = LAST_DEATH.put(victim.m_20148_(), now);
        if (last != null && now - last < 10) return; // dedupe

        String vt = Cs2MinimapApi.getTeam(victim);
        // A teamless victim sends nothing, but its tick is already recorded.
        if (vt == null) return;

        DeathMarkerPacket own = new DeathMarkerPacket(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), false);
        DeathMarkerPacket foe = new DeathMarkerPacket(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), true);

        // Self-kills and teamless killers give a null kt, so no enemy marker is sent.
        String kt = killer != null && killer != victim ? Cs2MinimapApi.getTeam(killer) : null;
        boolean enemyKill = kt != null && !kt.equals(vt);

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_9236_() != victim.m_9236_()) continue;
            String pt = Cs2MinimapApi.getTeam(p);
            if (pt == null) continue;
            if (pt.equals(vt)) {
                // The victim never receives their own marker.
                if (p != victim) ModNetwork.sendTo(p, own);
            } else if (enemyKill && pt.equals(kt)) {
                // Only members of the killer's team get the enemy marker; the else means the
                // victim's team never does, and other teams get nothing.
                ModNetwork.sendTo(p, foe);
            }
        }
    }
}
