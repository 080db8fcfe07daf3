/*
 * Keeps each player's service record on the server: level, XP, claimed medals and the equipped
 * medal, stored as NBT keys in the player's data roots. Reads walk every root from
 * CsPlayerData.roots and use the first root that holds the key, while level and XP are written
 * only to the main root. Every change goes through changed(), which updates the public
 * CsServiceStore entry and then sends the full personal record. Claiming requires MAX_LEVEL,
 * records the next unclaimed tier of the current year, and resets the player to level 1 with 0 XP.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsMedalCatalog;
import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.data.CsServiceRules;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.ServiceDataPacket;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Service Record: уровень 1..{@link CsServiceRules#MAX_LEVEL}, {@link CsServiceRules#XP_PER_LEVEL} XP за уровень.
 * На последнем уровне можно забрать следующую медаль текущего года — уровень начинается заново.
 * Хранится в данных игрока (корни {@link CsPlayerData}); публичная часть — в {@link CsServiceStore}.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsService {

    /**
     * NBT keys in the player data. Renaming them loses stored progress.
     */
    private static final String LEVEL_KEY = "csSvcLevel";
    private static final String XP_KEY = "csSvcXp";
    private static final String MEDALS_KEY = "csSvcMedals";
    private static final String EQUIPPED_KEY = "csSvcMedal";

    /**
     * Action codes sent by the client. Any other value makes handleAction return without a change
     * or a reply.
     */
    private static final int CLAIM = 0, EQUIP = 1, UNEQUIP = 2;

    private CsService() {
    }

    public static int level(ServerPlayer p) {
        for (CompoundTag root : CsPlayerData.roots(p)) {
            // The first root that has the key wins, and its value is clamped. When no root has the
            // key, the default is level 1.
            if (root.m_128441_(LEVEL_KEY)) return CsServiceRules.clampLevel(root.m_128451_(LEVEL_KEY));
        }
        return 1;
    }

    public static int xp(ServerPlayer p) {
        for (CompoundTag root : CsPlayerData.roots(p)) {
            // A stored negative XP reads as 0.
            if (root.m_128441_(XP_KEY)) return Math.max(0, root.m_128451_(XP_KEY));
        }
        return 0;
    }

    public static List<String> medals(ServerPlayer p) {
        // Medals are merged from all roots. The LinkedHashSet drops duplicates and keeps the order
        // in which they were first seen.
        Set<String> result = new LinkedHashSet<>();
        for (CompoundTag root : CsPlayerData.roots(p)) {
            // The medal set is a compound whose keys are the medal ids. Their values are not read.
            if (root.m_128425_(MEDALS_KEY, Tag.TAG_COMPOUND)) result.addAll(root.m_128469_(MEDALS_KEY).m_128431_());
        }
        return new ArrayList<>(result);
    }

    public static String equipped(ServerPlayer p) {
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (root.m_128425_(EQUIPPED_KEY, Tag.TAG_STRING)) return root.m_128461_(EQUIPPED_KEY);
        }
        return "";
    }

    private static void store(ServerPlayer p, int level, int xp) {
        // Writes go only to the main root, while level and xp read the first root that holds each
        // key.
        CompoundTag main = CsPlayerData.mainRoot(p);
        main.m_128405_(LEVEL_KEY, level);
        main.m_128405_(XP_KEY, xp);
    }

    /** XP переходит в уровни; на последнем уровне больше не копится. */
    public static void addXp(ServerPlayer p, int amount) {
        int level = level(p);
        // A negative amount is treated as 0 and never removes XP.
        int xp = xp(p) + Math.max(0, amount);
        // Levels go up while a full level's worth of XP remains. For example, 2 × XP_PER_LEVEL + r
        // added at level L (when L + 2 < MAX_LEVEL) gives level L + 2 with r XP left over.
        while (xp >= CsServiceRules.XP_PER_LEVEL && level < CsServiceRules.MAX_LEVEL) {
            xp -= CsServiceRules.XP_PER_LEVEL;
            level++;
        }
        // At the top level, leftover XP is thrown away, so XP does not pile up there.
        if (level >= CsServiceRules.MAX_LEVEL) xp = 0;
        store(p, level, xp);
        changed(p, "");
    }

    /** Следующий тир текущего года; TIERS + 1 — все забраны. */
    private static int nextTier(ServerPlayer p) {
        int tier = 1;
        while (tier <= CsMedalCatalog.TIERS && medals(p).contains(CsMedalCatalog.id(CsMedalCatalog.CURRENT_YEAR, tier))) tier++;
        return tier;
    }

    public static void handleAction(ServerPlayer p, int action, String arg) {
        String claimed = "";
        if (action == CLAIM) {
            int tier = nextTier(p);
            // Below the top level, nothing is claimed. The current state is just sent again.
            if (level(p) < CsServiceRules.MAX_LEVEL) {
                send(p, "");
                return;
            }
            if (tier > CsMedalCatalog.TIERS) {
                p.m_5661_(Component.m_237115_("svc.allclaimed"), true);
                send(p, "");
                return;
            }
            claimed = CsMedalCatalog.id(CsMedalCatalog.CURRENT_YEAR, tier);
            CompoundTag main = CsPlayerData.mainRoot(p);
            // The medal compound is put back explicitly so that a newly created one is attached to
            // the main root.
            CompoundTag set = main.m_128469_(MEDALS_KEY);
            set.m_128379_(claimed, true);
            main.m_128365_(MEDALS_KEY, set);
            // Claiming restarts the record at level 1 with 0 XP.
            store(p, 1, 0);
        } else if (action == EQUIP) {
            // A medal can only be equipped if it is a valid catalogue id and the player has
            // already claimed it.
            if (!CsMedalCatalog.valid(arg) || !medals(p).contains(arg)) {
                send(p, "");
                return;
            }
            // Written to every root so that equipped(), which reads the first root holding the
            // key, returns the new value.
            for (CompoundTag root : CsPlayerData.roots(p)) root.m_128359_(EQUIPPED_KEY, arg);
        } else if (action == UNEQUIP) {
            // Removed from all roots. Clearing only one root would let an older value in another
            // root be read instead.
            for (CompoundTag root : CsPlayerData.roots(p)) root.m_128473_(EQUIPPED_KEY);
        } else {
            return;
        }
        // claimed is non-empty only after a successful CLAIM.
        changed(p, claimed);
    }

    private static void changed(ServerPlayer p, String claimed) {
        // The public store is updated first, and then the personal record is sent.
        CsServiceStore.update(p, new CsServiceInfo(level(p), equipped(p)));
        send(p, claimed);
    }

    /** Личный Service Record игроку; claimed — только что полученная медаль (клиент покажет экран). */
    public static void send(ServerPlayer p, String claimed) {
        int tier = nextTier(p);
        // The same two conditions that handleAction's CLAIM path checks.
        boolean canClaim = level(p) >= CsServiceRules.MAX_LEVEL && tier <= CsMedalCatalog.TIERS;
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new ServiceDataPacket(level(p), xp(p),
                CsServiceRules.XP_PER_LEVEL, CsMedalCatalog.CURRENT_YEAR, tier, canClaim, medals(p), equipped(p), claimed));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // The joining player first gets every public record. Only after that is their own entry
        // compared and updated.
        CsServiceStore.sendAll(sp);
        CsServiceInfo info = new CsServiceInfo(level(sp), equipped(sp));
        // Updates the store only when the stored entry differs from the one built from the saved
        // data.
        if (!info.equals(CsServiceStore.get(sp.m_20148_()))) CsServiceStore.update(sp, info);
        send(sp, "");
    }
}
