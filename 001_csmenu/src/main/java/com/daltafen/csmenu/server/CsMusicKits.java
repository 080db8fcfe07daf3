package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsMusicCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Владение музыкальными наборами (счётчик копий на набор) и выбор набора для трёх
 * независимых слотов: меню, старт, MVP. Набор по умолчанию есть у каждого и в NBT не хранится.
 * APPLIED_KEY — отметка, что MVP-музыка игрока была подменена нами.
 */
public final class CsMusicKits {

    public static final int SLOT_MENU = 0;
    public static final int SLOT_START = 1;
    public static final int SLOT_MVP = 2;
    public static final int SLOT_ALL = 3; // только для select(): разом во все три

    static final String KITS_KEY = "csMusicKits";
    private static final String[] SLOT_KEYS = {"csMusicSelMenu", "csMusicSelStart", "csMusicSelected"};
    static final String APPLIED_KEY = "csMusicApplied";

    private CsMusicKits() {
    }

    public static int count(ServerPlayer p, String id) {
        if ("valve_cs2_01".equals(id)) return 0;
        int n = 0;
        for (CompoundTag root : CsPlayerData.roots(p)) {
            // Negative stored counts count as zero instead of lowering the total.
            if (root.m_128425_(KITS_KEY, Tag.TAG_COMPOUND)) n += Math.max(0, root.m_128469_(KITS_KEY).m_128451_(id));
        }
        return n;
    }

    /** Владение ×N — N записей в списке; набор по умолчанию — одна запись. */
    public static List<String> owned(ServerPlayer p) {
        List<String> out = new ArrayList<>();
        for (CsMusicCatalog.Kit k : CsMusicCatalog.KITS) {
            if (k.id().equals("valve_cs2_01")) { out.add(k.id()); continue; } // набор по умолчанию — всегда свой
            for (int i = count(p, k.id()); i > 0; i--) out.add(k.id());
        }
        return out;
    }

    public static boolean isOwned(ServerPlayer p, String id) {
        return "valve_cs2_01".equals(id) || count(p, id) > 0; // набор по умолчанию свой всегда
    }

    public static String selected(ServerPlayer p, int slot) {
        // SLOT_ALL is out of range here as well and gives the default kit.
        if (slot < SLOT_MENU || slot > SLOT_MVP) return "valve_cs2_01";
        for (CompoundTag root : CsPlayerData.roots(p)) {
            String s = root.m_128461_(SLOT_KEYS[slot]);
            // The first non-empty root decides; an invalid value falls back to the default instead
            // of checking later roots.
            if (!s.isEmpty())
                // неизвестный или не принадлежащий игроку набор — набор по умолчанию
                return isOwned(p, s) && CsMusicCatalog.byId(s) != null ? s : "valve_cs2_01";
        }
        return "valve_cs2_01";
    }

    /** По слоту: меню, старт, MVP. */
    public static List<String> selectedAll(ServerPlayer p) {
        return List.of(selected(p, SLOT_MENU), selected(p, SLOT_START), selected(p, SLOT_MVP));
    }

    /** Выдаёт набор; true = первое владение. */
    public static boolean grantNew(ServerPlayer p, String id) {
        // For the default kit this is already true, so grantNew returns false.
        boolean had = isOwned(p, id);
        grant(p, id);
        return !had;
    }

    public static void grant(ServerPlayer p, String id) {
        if ("valve_cs2_01".equals(id)) return; // набор по умолчанию не хранится
        CompoundTag root = CsPlayerData.mainRoot(p);
        CompoundTag m = root.m_128469_(KITS_KEY);
        // New copies go only to the main root, and a negative stored count restarts from zero.
        m.m_128405_(id, Math.max(0, m.m_128451_(id)) + 1);
        root.m_128365_(KITS_KEY, m);
    }

    /** Списывает одну копию; true = была. При обнулении сбрасывает выбор этого набора во всех слотах. */
    public static boolean revoke(ServerPlayer p, String id) {
        if ("valve_cs2_01".equals(id)) return false; // набор по умолчанию не списывается
        // Only one copy is taken, from the first root that has a positive count.
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (!root.m_128425_(KITS_KEY, Tag.TAG_COMPOUND)) continue;
            CompoundTag m = root.m_128469_(KITS_KEY);
            int n = m.m_128451_(id);
            if (n <= 0) continue;
            if (n == 1) m.m_128473_(id);
            else m.m_128405_(id, n - 1);
            // Copies are summed over all roots, so slot selections are dropped only when no root
            // still holds this kit.
            if (count(p, id) == 0) {
                for (CompoundTag r : CsPlayerData.roots(p))
                    for (String key : SLOT_KEYS) if (id.equals(r.m_128461_(key))) r.m_128473_(key);
            }
            return true;
        }
        return false;
    }

    /** Удаляет все наборы и выбор слотов; возвращает число снятых копий. */
    public static int clear(ServerPlayer p) {
        // The default kit is always listed once by owned(), so subtracting one leaves only stored
        // copies: two copies of one kit give a size of 3 and a result of 2.
        int n = owned(p).size() - 1;
        for (CompoundTag root : CsPlayerData.roots(p)) {
            root.m_128473_(KITS_KEY);
            for (String key : SLOT_KEYS) root.m_128473_(key);
        }
        return n;
    }

    /** slot: 0..2 или SLOT_ALL (разом во все). id null/"" = набор по умолчанию. */
    public static void select(ServerPlayer p, int slot, String id) {
        if (id == null) id = "";
        if (slot < SLOT_MENU || slot > SLOT_ALL) return;
        if (!id.isEmpty() && (CsMusicCatalog.byId(id) == null || !isOwned(p, id))) return;
        CompoundTag main = CsPlayerData.mainRoot(p);
        for (int s = 0; s < 3; s++) {
            if (slot != SLOT_ALL && slot != s) continue;
            // The key is removed from every root first, because selected() reads the first
            // non-empty value and a leftover in another root would win.
            for (CompoundTag root : CsPlayerData.roots(p)) root.m_128473_(SLOT_KEYS[s]); // выбор хранится только в основном корне
            if (!id.isEmpty()) main.m_128359_(SLOT_KEYS[s], id);
        }
        CsPlayerData.sendData(p);
    }

    // ===== Отметка подмены MVP-музыки =====

    static boolean applied(ServerPlayer p) {
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (root.m_128471_(APPLIED_KEY)) return true;
        }
        return false;
    }

    /** true = MVP-музыка игрока подменена звуком набора, false = возвращена по умолчанию. */
    static void setApplied(ServerPlayer p, boolean value) {
        // Clearing every root keeps applied() from seeing an old true after a reset.
        for (CompoundTag root : CsPlayerData.roots(p)) root.m_128473_(APPLIED_KEY);
        if (value) CsPlayerData.mainRoot(p).m_128379_(APPLIED_KEY, true);
    }
}
