/*
 * Holds the radar's client-side model in static fields shared by packet handlers, the tick loop
 * and rendering. Team sync packets set teammate targets and the enemy set, sites packets rebuild
 * per-dimension zone cell colours, and death packets append timed markers. Each tick marks which
 * enemies the local player sees, using range, view-angle and ray tests, and expires old death
 * markers. Each frame eases teammates toward their targets, and clear resets everything.
 */
package com.ixbevo.cs2minimap.client;

import com.ixbevo.cs2minimap.api.SiteMarker;
import com.ixbevo.cs2minimap.network.DeathMarkerPacket;
import com.ixbevo.cs2minimap.network.SitesPacket;
import com.ixbevo.cs2minimap.network.TeamSyncPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side state for the radar: live entities and markers.
 */
public final class ClientState {

    private ClientState() {}

    /** Self colour used while not in a team. */
    public static final int DEFAULT_SELF_COLOR = 0xB82FA6;

    /**
     * A teammate: tx through tyaw hold the last synced target, and x through yaw hold the eased
     * position that gets drawn.
     */
    public static final class Mate {
        public UUID id;
        public double tx, ty, tz;
        public float tyaw;
        public double x, y, z;
        public float yaw;
        public int color;
        boolean init;

        void smooth(float dt) {
            // The first call snaps to the target so a new mate does not glide in from the origin.
            if (!init) {
                x = tx;
                y = ty;
                z = tz;
                yaw = tyaw;
                init = true;
                return;
            }
            // The easing is frame-rate independent: with dt 0.016 s, f = 1 − e^(−0.288) ≈ 0.25, so
            // each frame closes about a quarter of the remaining gap; yaw uses the same factor.
            double f = 1.0 - Math.exp(-dt * 18.0);
            x += (tx - x) * f;
            y += (ty - y) * f;
            z += (tz - z) * f;
            yaw = Mth.m_14189_((float) f, yaw, tyaw);
        }
    }

    /**
     * An entry outlives lost sight with its last position kept, and onTeamSync drops entries for
     * players no longer in ENEMIES.
     */
    public static final class Seen {
        public double x, y, z;
        public long lastSeenMs;
        /** True if the enemy was seen during the latest tick. */
        public boolean visibleNow;
        /** When the enemy first appeared in the current sighting. */
        public long appearMs;
    }

    public static final class Death {
        public double x, y, z;
        public boolean enemy;
        public long startMs;
    }

    public static boolean inTeam = false;
    public static int selfColor = DEFAULT_SELF_COLOR;
    public static final Map<UUID, Mate> MATES = new HashMap<>();
    public static final Set<UUID> ENEMIES = new HashSet<>();
    public static final Map<UUID, Seen> SEEN = new HashMap<>();
    public static final List<Death> DEATHS = new ArrayList<>();
    public static List<SiteMarker> sites = new ArrayList<>();
    /** Zone cell colours per dimension, rebuilt when sites sync. */
    public static Map<String, Map<Long, Integer>> zoneCells = new HashMap<>();
    /** Bumped whenever sites/zones change. */
    public static int zonesVersion = 0;

    /**
     * Time of the previous frame call; 0 means frame has not run yet.
     */
    private static long lastFrameMs = 0L;

    public static void clear() {
        inTeam = false;
        selfColor = DEFAULT_SELF_COLOR;
        MATES.clear();
        ENEMIES.clear();
        SEEN.clear();
        DEATHS.clear();
        sites = new ArrayList<>();
        zoneCells = new HashMap<>();
        // The version is incremented rather than reset, so anything comparing versions sees a
        // change even after a clear.
        zonesVersion++;
    }

    public static void onTeamSync(TeamSyncPacket p) {
        inTeam = p.inTeam;
        // The mask keeps only the RGB bits, dropping any alpha byte sent in the packet.
        selfColor = p.inTeam ? (p.selfColor & 0xFFFFFF) : DEFAULT_SELF_COLOR;
        Set<UUID> present = new HashSet<>();
        for (TeamSyncPacket.Mate m : p.mates) {
            present.add(m.id());
            Mate mate = MATES.computeIfAbsent(m.id(), k -> new Mate());
            mate.id = m.id();
            mate.tx = m.x();
            mate.ty = m.y();
            mate.tz = m.z();
            mate.tyaw = m.yaw();
            mate.color = m.color() & 0xFFFFFF;
        }
        // Mates missing from this packet are removed, and further down, sightings of players who
        // are no longer enemies are dropped.
        MATES.keySet().retainAll(present);
        ENEMIES.clear();
        ENEMIES.addAll(p.enemies);
        SEEN.keySet().retainAll(ENEMIES);
    }

    public static void onSites(SitesPacket p) {
        sites = new ArrayList<>(p.sites);
        Map<String, Map<Long, Integer>> cells = new HashMap<>();
        for (SiteMarker s : sites) {
            // Sites without a zone contribute no cells, and a later site overwrites an earlier
            // one's colour on a shared cell key.
            if (s.zone() == null || s.zone().isEmpty()) continue;
            Map<Long, Integer> m = cells.computeIfAbsent(s.dimension(), k -> new HashMap<>());
            for (long k : s.zone().rawKeys()) {
                m.put(k, s.zoneRgb());
            }
        }
        zoneCells = cells;
        zonesVersion++;
    }

    public static void onDeath(DeathMarkerPacket p) {
        Death d = new Death();
        d.x = p.x;
        d.y = p.y;
        d.z = p.z;
        d.enemy = p.enemy;
        d.startMs = Util.m_137550_();
        DEATHS.add(d);
        // Holds at most 64 markers by dropping the oldest one added.
        if (DEATHS.size() > 64) DEATHS.remove(0);
    }

    public static void tick(Minecraft mc) {
        LocalPlayer self = mc.f_91074_;
        if (self == null || mc.f_91073_ == null) return;
        long now = Util.m_137550_();

        // Flags are reset first so that only enemies confirmed below count as visible now; the
        // others keep their last position and lastSeenMs.
        for (Seen s : SEEN.values()) s.visibleNow = false;

        if (inTeam && !ENEMIES.isEmpty() && MinimapConfig.SHOW_ENEMIES.get()) {
            for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
                if (p == self || !ENEMIES.contains(p.m_20148_())) continue;
                if (!p.m_6084_() || p.m_5833_()) continue;
                if (canSee(mc, self, p)) {
                    Seen s = SEEN.computeIfAbsent(p.m_20148_(), k -> new Seen());
                    s.x = p.m_20185_();
                    s.y = p.m_20186_();
                    s.z = p.m_20189_();
                    // Re-appearing after a gap of more than 250 ms restarts the appear time
                    if (s.lastSeenMs == 0L || now - s.lastSeenMs > 250) s.appearMs = now;
                    s.lastSeenMs = now;
                    s.visibleNow = true;
                }
            }
        }

        // The lifetime is converted to milliseconds, e.g. 4.0 s becomes 4000, and markers older
        // than that are removed.
        long life = (long) (MinimapConfig.DEATH_SECONDS.get() * 1000.0);
        Iterator<Death> it = DEATHS.iterator();
        while (it.hasNext()) {
            if (now - it.next().startMs > life) it.remove();
        }
    }

    /**
     * Returns true only when the target is within 128 blocks horizontally, within half of
     * ENEMY_FOV either side of the view yaw, and at least one of three rays from the eye reaches
     * it.
     */
    private static boolean canSee(Minecraft mc, LocalPlayer self, AbstractClientPlayer target) {
        // Perf: cheap checks first — range, then FOV, and only then the expensive ray-casts.
        Vec3 eye = self.m_146892_();

        double dx = target.m_20185_() - self.m_20185_();
        double dz = target.m_20189_() - self.m_20189_();
        // Squared distances avoid a square root: 128 squared is 16384.
        if (dx * dx + dz * dz > 128.0 * 128.0) return false;

        // horizontal angle between view direction and target, compared against half the FOV
        float targetYaw = (float) (Mth.m_14136_(-dx, dz) * (180.0D / Math.PI));
        float diff = Math.abs(Mth.m_14177_(targetYaw - self.m_146908_()));
        // With the default 120, a target more than 60 degrees off the view yaw is rejected.
        if (diff > MinimapConfig.ENEMY_FOV.get() / 2.0f) return false;

        double h = target.m_20206_();
        // head, then torso, then feet — only cast the next ray while the previous is blocked
        double[] heights = {target.m_20192_(), h * 0.5, h * 0.10};
        for (double oy : heights) {
            Vec3 to = new Vec3(target.m_20185_(), target.m_20186_() + oy, target.m_20189_());
            HitResult hit = mc.f_91073_.m_45547_(
                    new ClipContext(eye, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, self));
            // A ray that hits nothing means a clear line of sight at that height.
            if (hit.m_6662_() == HitResult.Type.MISS) return true;
        }
        return false;
    }

    /** Per-frame smoothing of teammate positions. */
    public static void frame() {
        long now = Util.m_137550_();
        // The delta is in seconds: 0.016 on the first call, otherwise the elapsed time capped at
        // 0.25. For example, 40 ms gives 0.04, and a long stall is held to 0.25, which makes f ≈
        // 0.99.
        float dt = lastFrameMs == 0L ? 0.016f : Math.min(0.25f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;
        for (Mate m : MATES.values()) m.smooth(dt);
    }
}
