/*
 * Keeps a server-side list of site markers, each with an id, dimension, letter, position, optional
 * zone, range, colors and kind, and stores it in NBT. get obtains the instance, load rebuilds it
 * from a tag, and m_7176_ writes it back, so the two must agree on key names. Lookups match by id,
 * or by kind, dimension and letter with the nearest XZ distance. place reuses that nearest search
 * to move a close marker instead of adding one, while add always appends. Every new marker takes
 * its id from the shared nextId counter, and each change calls m_77762_.
 */
package com.ixbevo.cs2minimap.server;

import com.ixbevo.cs2minimap.api.SiteMarker;
import com.ixbevo.cs2minimap.api.SiteZone;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative, world-saved site list. Clients mirror this via SitesPacket.
 */
public class SiteData extends SavedData {

    private static final String NAME = "cs2minimap_sites";
    /** Same dimension+letter within this many blocks of a spot = the same site (overwrite). */
    public static final double SAME_SITE_DISTANCE = 24.0;

    /**
     * Ids here are expected to be unique; byId, replace and remove all find markers by id.
     */
    private final List<SiteMarker> sites = new ArrayList<>();
    /**
     * The next id to hand out; it only grows, so removed ids are not reused.
     */
    private int nextId = 1;

    /**
     * Hands load and the no-arg constructor to the storage reached through m_129783_, under NAME.
     * load rebuilds from a saved tag, and the constructor gives an empty list.
     */
    public static SiteData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(SiteData::load, SiteData::new, NAME);
    }

    public static SiteData load(CompoundTag tag) {
        SiteData d = new SiteData();
        // Clamped to at least 1, so a stored zero or negative value still makes ids start at 1.
        d.nextId = Math.max(1, tag.m_128451_("nextId"));
        ListTag list = tag.m_128437_("sites", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            SiteZone zone = null;
            // The cell-key form wins when present; a zone with no cells becomes null. The
            // two-corner rectangle is read only when hasZone is set, and m_7176_ only ever writes
            // the cell form.
            if (t.m_128441_("zcells")) {
                zone = SiteZone.ofKeys(t.m_128467_("zcells"), t.m_128451_("zminY"), t.m_128451_("zmaxY"));
                if (zone.isEmpty()) zone = null;
            } else if (t.m_128471_("hasZone")) {
                zone = SiteZone.rect(
                        new BlockPos(t.m_128451_("zx0"), t.m_128451_("zy0"), t.m_128451_("zz0")),
                        new BlockPos(t.m_128451_("zx1"), t.m_128451_("zy1"), t.m_128451_("zz1")));
            }
            // A tag without an id takes the counter. For example, with nextId 3 this site gets 3
            // and the counter moves to 4.
            int id = t.m_128441_("id") ? t.m_128451_("id") : d.nextId++;
            // A missing range, lc or zc falls back to the SiteMarker defaults; kind is read
            // without such a check.
            d.sites.add(new SiteMarker(
                    id,
                    t.m_128461_("dim"),
                    t.m_128461_("letter"),
                    new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z")),
                    zone,
                    t.m_128441_("range") ? t.m_128451_("range") : SiteMarker.DEFAULT_RANGE,
                    t.m_128441_("lc") ? t.m_128451_("lc") : SiteMarker.DEFAULT_LETTER_RGB,
                    t.m_128441_("zc") ? t.m_128451_("zc") : SiteMarker.DEFAULT_ZONE_RGB,
                    t.m_128451_("kind")));
            // keep nextId ahead of every loaded id
            d.nextId = Math.max(d.nextId, id + 1);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("nextId", nextId);
        ListTag list = new ListTag();
        for (SiteMarker s : sites) {
            CompoundTag t = new CompoundTag();
            t.m_128405_("id", s.id());
            t.m_128359_("dim", s.dimension());
            t.m_128359_("letter", s.letter());
            t.m_128405_("x", s.pos().m_123341_());
            t.m_128405_("y", s.pos().m_123342_());
            t.m_128405_("z", s.pos().m_123343_());
            t.m_128405_("range", s.range());
            t.m_128405_("lc", s.letterRgb());
            t.m_128405_("zc", s.zoneRgb());
            t.m_128405_("kind", s.kind());
            SiteZone z = s.zone();
            // Null or empty zones write no zone keys, so load reads them back as null.
            if (z != null && !z.isEmpty()) {
                t.m_128388_("zcells", z.rawKeys());
                t.m_128405_("zminY", z.minY);
                t.m_128405_("zmaxY", z.maxY);
            }
            list.add(t);
        }
        tag.m_128365_("sites", list);
        return tag;
    }

    public List<SiteMarker> all() {
        // Copies the list so callers can't reorder or resize the stored one; the markers
        // themselves are shared.
        return new ArrayList<>(sites);
    }

    public Optional<SiteMarker> byId(int id) {
        for (SiteMarker s : sites) if (s.id() == id) return Optional.of(s);
        return Optional.empty();
    }

    /** Nearest site of kind 0 in the given dimension matching letter, within maxDist (XZ), or null. */
    @Nullable
    public SiteMarker nearest(String dimension, String letter, BlockPos pos, double maxDist) {
        return nearest(SiteMarker.KIND_BOMBSITE, dimension, letter, pos, maxDist);
    }

    /** Same as {@link #nearest(String,String,BlockPos,double)} but for a specific kind. */
    @Nullable
    public SiteMarker nearest(int kind, String dimension, String letter, BlockPos pos, double maxDist) {
        SiteMarker best = null;
        // Starting at maxDist means nothing farther than maxDist can win. Because the check is <=,
        // a later marker at an equal distance replaces an earlier one.
        double bestD = maxDist;
        for (SiteMarker s : sites) {
            // Dimension must match exactly, but the letter match ignores case.
            if (s.kind() != kind || !s.dimension().equals(dimension) || !s.letter().equalsIgnoreCase(letter)) continue;
            // Only X and Z count, so height is ignored. A site at (10,64,0) and a position at
            // (13,5,4) are 5 apart.
            double d = Math.hypot(s.pos().m_123341_() - pos.m_123341_(), s.pos().m_123343_() - pos.m_123343_());
            if (d <= bestD) {
                bestD = d;
                best = s;
            }
        }
        return best;
    }

    /**
     * Place-or-move. Re-placing the same letter in the same dimension near an
     * existing spot MOVES that site (keeps its id); far away creates a new one.
     */
    public SiteMarker place(String dimension, String letter, BlockPos pos) {
        return place(SiteMarker.KIND_BOMBSITE, dimension, letter, pos);
    }

    /** Same as {@link #place(String,String,BlockPos)} but for a specific kind. */
    public SiteMarker place(int kind, String dimension, String letter, BlockPos pos) {
        // Because the lookup ignores case, placing "a" within 24 blocks of site "A" moves it,
        // keeping its id and letter.
        SiteMarker near = nearest(kind, dimension, letter, pos, SAME_SITE_DISTANCE);
        if (near != null) {
            SiteMarker moved = near.withPos(pos);
            replace(moved);
            return moved;
        }
        // New markers store the letter in upper case.
        SiteMarker created = SiteMarker.create(nextId++, dimension, letter.toUpperCase(), pos, kind);
        sites.add(created);
        m_77762_();
        return created;
    }

    /**
     * Raw add with no nearest-merge (unlike {@link #place}), so two same-letter
     * markers placed close together are both kept.
     */
    public SiteMarker add(int kind, String dimension, String letter, BlockPos pos) {
        SiteMarker created = SiteMarker.create(nextId++, dimension, letter.toUpperCase(), pos, kind);
        sites.add(created);
        m_77762_();
        return created;
    }

    /** Nearest site of a given kind in the dimension within maxDist (XZ), with no letter matching, or null. */
    @Nullable
    public SiteMarker nearestOfKind(int kind, String dimension, BlockPos pos, double maxDist) {
        SiteMarker best = null;
        double bestD = maxDist;
        for (SiteMarker s : sites) {
            if (s.kind() != kind || !s.dimension().equals(dimension)) continue;
            double d = Math.hypot(s.pos().m_123341_() - pos.m_123341_(), s.pos().m_123343_() - pos.m_123343_());
            if (d <= bestD) {
                bestD = d;
                best = s;
            }
        }
        return best;
    }

    public void replace(SiteMarker m) {
        for (int i = 0; i < sites.size(); i++) {
            // An unknown id changes nothing and skips m_77762_.
            if (sites.get(i).id() == m.id()) {
                sites.set(i, m);
                m_77762_();
                return;
            }
        }
    }

    public boolean remove(int id) {
        // Returns false, without calling m_77762_, when no marker had this id.
        boolean r = sites.removeIf(s -> s.id() == id);
        if (r) m_77762_();
        return r;
    }

    public void clear() {
        // Clearing an already empty list skips m_77762_.
        if (!sites.isEmpty()) {
            sites.clear();
            m_77762_();
        }
    }
}
