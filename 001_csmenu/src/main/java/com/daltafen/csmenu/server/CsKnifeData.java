package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.KnivesDataPacket;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Серверные данные ножей игрока: отдельно разблокированные ножи, выбор для T/CT,
 * очки ранга и баланс монет. Хранятся в NBT-корнях игрока ({@link CsPlayerData#roots}).
 */
public final class CsKnifeData {
    private CsKnifeData() {}

    private static final String UNLOCKED_KEY = "csUnlockedKnives";
    private static final String SELECTED_T_KEY = "selectedKnifeT";
    private static final String SELECTED_CT_KEY = "selectedKnifeCT";
    private static final String RANK_KEY = "csRankPoints";

    // ===== Чтение данных =====

    /** Объединение разблокированных ножей из всех корней. */
    public static List<String> extraUnlocked(ServerPlayer p) {
        // The linked set drops ids repeated across roots and keeps the order they were first seen
        // in.
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)) {
                result.addAll(root.m_128469_(UNLOCKED_KEY).m_128431_());
            }
        }
        return new ArrayList<>(result);
    }

    /** Максимум очков ранга по всем корням. */
    public static int rankPoints(ServerPlayer p) {
        // Starting at 0 means a missing or negative value reads as 0. When roots disagree, the
        // highest one wins.
        int best = 0;
        for (CompoundTag root : CsPlayerData.roots(p)) {
            best = Math.max(best, root.m_128451_(RANK_KEY));
        }
        return best;
    }

    public static int coinBalance(ServerPlayer p) {
        // This follows the same rule as rank points: the highest value across roots, never below
        // 0.
        int best = 0;
        for (CompoundTag root : CsPlayerData.roots(p)) {
            best = Math.max(best, root.m_128451_("csCoinBalance"));
        }
        return best;
    }

    // ===== Выбор ножа (T/CT — два независимых канала) =====

    /** Ключ NBT выбранного ножа: 2 = T, иначе CT. */
    private static String keyOf(int side) {
        // All callers either check the side first or pass only SIDE_T and SIDE_CT.
        return side == CsKnifeCatalog.SIDE_T ? SELECTED_T_KEY : SELECTED_CT_KEY;
    }

    public static String selected(ServerPlayer p, int side) {
        String key = keyOf(side);
        for (CompoundTag root : CsPlayerData.roots(p)) {
            // The first root with a non-empty value wins, so root order decides on conflict. An
            // empty string means nothing is chosen.
            String v = root.m_128461_(key);
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    /** Пишем в главный корень и, если он другой, в персистентные данные Forge. */
    private static void setSelected(ServerPlayer p, int side, String knifeId) {
        String key = keyOf(side);
        CompoundTag main = CsPlayerData.mainRoot(p);
        main.m_128359_(key, knifeId);
        CompoundTag forge = p.getPersistentData();
        // The identity check skips a second write when the main root is the Forge tag itself.
        if (forge != main) forge.m_128359_(key, knifeId);
    }

    public static void ensureDefaultKnife(ServerPlayer p) {
        for (int side : new int[]{CsKnifeCatalog.SIDE_T, CsKnifeCatalog.SIDE_CT}) {
            // Only unset sides are filled. An existing choice is kept even if it is no longer
            // available, and effectiveKnifeId falls back at read time.
            if (selected(p, side).isEmpty()) {
                setSelected(p, side, CsKnifeCatalog.baseFor(side).id);
            }
        }
    }

    // ===== Выдача и изъятие =====

    /** Нож, полученный отдельно: не базовый, не открытый по рангу и записанный в разблокированные. */
    public static boolean isStakeable(ServerPlayer p, CsKnifeCatalog.Knife knife) {
        // These are the same checks as isAvailable, but base and rank-unlocked knives give false.
        // So only knives held purely through the unlocked set count.
        if (knife.base()) return false;
        if (knife.unlockRank <= CsKnifeCatalog.rankIndex(rankPoints(p))) return false;
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)
                    && root.m_128469_(UNLOCKED_KEY).m_128441_(knife.id)) return true;
        }
        return false;
    }

    /** Прямая выдача ножа (например, по контракту). */
    public static void grantKnife(ServerPlayer p, String knifeId) {
        CompoundTag root = CsPlayerData.mainRoot(p);
        // Creates the set if it is missing, and the put below attaches it. Only the main root is
        // written, but readers still see the entry through the union over all roots.
        CompoundTag set = root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)
                ? root.m_128469_(UNLOCKED_KEY) : new CompoundTag();
        set.m_128379_(knifeId, true);
        root.m_128365_(UNLOCKED_KEY, set);
    }

    /** Изъятие ножа: если он стал недоступен, выбор слетает на дефолт стороны. */
    public static void revokeKnife(ServerPlayer p, String knifeId) {
        // The knife is removed from every root because reads merge all roots. One copy left behind
        // would keep it unlocked.
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)) {
                root.m_128469_(UNLOCKED_KEY).m_128473_(knifeId);
            }
        }
        CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(knifeId);
        if (k == null || isAvailable(p, k)) return; // осталось по рангу — выбор не трогаем
        // Only a side that had this knife selected is reset to its base knife.
        for (int side : new int[]{CsKnifeCatalog.SIDE_T, CsKnifeCatalog.SIDE_CT}) {
            if (knifeId.equals(selected(p, side))) {
                setSelected(p, side, CsKnifeCatalog.baseFor(side).id);
            }
        }
    }

    /** Записывает очки ранга (не меньше 0) во все корни. */
    public static void setRankPoints(ServerPlayer p, int points) {
        // This writes every root because rankPoints reads the maximum, so writing a single root
        // could never lower the value. If roots hold 500 and 300, setting 100 must overwrite both,
        // or 500 would still be read.
        int v = Math.max(0, points);
        for (CompoundTag root : CsPlayerData.roots(p)) root.m_128405_(RANK_KEY, v);
    }

    public static void setCoinBalance(ServerPlayer p, int amount) {
        int v = Math.max(0, amount);
        CsPlayerData.mainRoot(p).m_128405_("csCoinBalance", v);
        CompoundTag forge = p.getPersistentData();
        if (forge != CsPlayerData.mainRoot(p)) forge.m_128405_("csCoinBalance", v);
    }

    public static boolean isAvailable(ServerPlayer p, CsKnifeCatalog.Knife knife) {
        if (knife.base()) return true;
        if (knife.unlockRank <= CsKnifeCatalog.rankIndex(rankPoints(p))) return true;
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)
                    && root.m_128469_(UNLOCKED_KEY).m_128441_(knife.id)) {
                return true;
            }
        }
        return false;
    }

    public static void sendData(ServerPlayer p) {
        CsNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new KnivesDataPacket(extraUnlocked(p), rankPoints(p),
                        selected(p, CsKnifeCatalog.SIDE_T), selected(p, CsKnifeCatalog.SIDE_CT), coinBalance(p)));
    }

    public static void equip(ServerPlayer player, String knifeId, int side) {
        // An invalid side, an unknown or unavailable knife, or a wrong side all return silently
        // with no packet sent to the client.
        if (side != CsKnifeCatalog.SIDE_T && side != CsKnifeCatalog.SIDE_CT) return;
        CsKnifeCatalog.Knife knife = CsKnifeCatalog.byId(knifeId);
        if (knife == null || !isAvailable(player, knife)) return;
        if (!CsKnifeCatalog.fitsSide(knife, side)) return;
        setSelected(player, side, knifeId);

        // Обновляем выданный игроку нож.
        CsKnifeKit.refresh(player);

        // Сразу отправляем клиенту обновлённые данные.
        sendData(player);
    }

    /**
     * Эффективный нож СТОРОНЫ: сохранённый выбор, если владеет и по рангу,
     * иначе дефолт стороны. Стороны: T = 2, CT = 1, иное считается CT.
     */
    public static String effectiveKnifeId(ServerPlayer p, int side) {
        if (side != CsKnifeCatalog.SIDE_T && side != CsKnifeCatalog.SIDE_CT) side = CsKnifeCatalog.SIDE_CT;
        CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(selected(p, side));
        // An invalid stored choice is not cleared here. It is only replaced in the returned id.
        if (k != null && isAvailable(p, k)
                && CsKnifeCatalog.fitsSide(k, side)) return k.id;
        return CsKnifeCatalog.baseFor(side).id;
    }
}
