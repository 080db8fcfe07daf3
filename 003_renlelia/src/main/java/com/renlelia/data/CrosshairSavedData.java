/*
 * Keeps a map from each player's UUID to that player's crosshair config, held as a compound tag,
 * and reads and writes it as a "players" list of id/cfg entries. Instances come from the server's
 * data storage under NAME via get(server), which hands over the load function and the constructor.
 */
package com.renlelia.data;

import com.renlelia.config.CrosshairConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists each player's crosshair config on the server (overworld data storage). */
public class CrosshairSavedData extends SavedData {

    public static final String NAME = "renlelia_players";

    private final Map<UUID, CompoundTag> players = new HashMap<>();

    public static CrosshairSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(CrosshairSavedData::load, CrosshairSavedData::new, NAME);
    }

    public static CrosshairSavedData load(CompoundTag tag) {
        CrosshairSavedData d = new CrosshairSavedData();
        ListTag list = tag.m_128437_("players", 10 /* COMPOUND */);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            // Entries that fail the m_128403_ check on "id" are dropped. If two entries carry the
            // same id, the later one wins.
            if (e.m_128403_("id")) d.players.put(e.m_128342_("id"), e.m_128469_("cfg"));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, CompoundTag> en : players.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.m_128362_("id", en.getKey());
            e.m_128365_("cfg", en.getValue());
            list.add(e);
        }
        tag.m_128365_("players", list);
        return tag;
    }

    public CrosshairConfig get(UUID id) {
        CompoundTag t = players.get(id);
        // Returns null for a player with no stored entry. Otherwise it builds a new config from
        // the stored tag on every call.
        return t == null ? null : CrosshairConfig.fromTag(t);
    }

    /**
     * Replaces any earlier entry for the id, then calls m_77762_ after every put.
     */
    public void put(UUID id, CrosshairConfig cfg) { players.put(id, cfg.toTag()); m_77762_(); }
}
