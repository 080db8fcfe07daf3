/*
 * Static knife catalog kept in unlock-rank order, along with the 18-entry tables of rank names and
 * rank icons. rankIndex turns points into a clamped index into those tables. Starter knives are
 * the entries bound to a single side: COLLECTION drops them, baseFor picks the one for a side, and
 * fitsSide decides whether any knife may be used on a side.
 */
package com.daltafen.csmenu.data;

import java.util.List;

/**
 * Ножи CS2: до ранга 17 — Butterfly (The Global Elite). 100 очков = 1 ранг.
 * Цены — в долларах, целыми. Первые два id — стартовые ножи сторон.
 * Поля roll/yaw/offX/offY/previewScale — настройки превью.
 */
public final class CsKnifeCatalog {
    public static final int SIDE_ANY = 0; // доступен обеим сторонам
    public static final int SIDE_CT = 1;  // стартовые ножи — только своей стороне
    public static final int SIDE_T = 2;

    public static final int GOLD = 0xFFE4AE39;
    public static final int POINTS_PER_RANK = 100;

    public static final class Knife {
        public final String id;
        public final String name;
        public final String group;
        public final int unlockRank;
        public final int side;
        public final int usd;
        /**
         * Preview fields are initialised in their declarations and cannot be set by the
         * constructor, so every Knife carries these same values.
         */
        public final float previewScale = 1.0f;
        public final float roll = 0f;
        public final float yaw = 0f;
        public final float pitch = 0f;
        public final float offX = 0f;
        public final float offY = 0f;

        Knife(String id, String name, String group, int unlockRank, int side, int usd) {
            this.id = id; this.name = name; this.group = group;
            this.unlockRank = unlockRank; this.side = side; this.usd = usd;
        }

        /**
         * A knife counts as a starter exactly when it is bound to one side, which makes SIDE_ANY
         * knives the only collectable ones.
         */
        public boolean base() { return side != SIDE_ANY; }
        /** Часть id после двоеточия (cs2knives:tactical -> "tactical"). */
        public String file() { return id.substring(id.indexOf(':') + 1); }
    }

    /** Названия рангов CS2 по ступеням (индекс 0 = Silver I). */
    public static final String[] RANKS = {
        "Silver I", "Silver II", "Silver III", "Silver IV", "Silver Elite", "Silver Elite Master",
        "Gold Nova I", "Gold Nova II", "Gold Nova III", "Gold Nova Master",
        "Master Guardian I", "Master Guardian II", "Master Guardian Elite",
        "Distinguished Master Guardian", "Legendary Eagle", "Legendary Eagle Master",
        "Supreme Master First Class", "The Global Elite",
    };
    /** Иконки рангов — символы из Private Use Area. */
    public static final String[] RANK_ICONS = {
        "\uE000", "\uE001", "\uE002", "\uE003", "\uE004", "\uE005",
        "\uE006", "\uE007", "\uE008", "\uE009", "\uE00A", "\uE00B",
        "\uE00C", "\uE00D", "\uE00E", "\uE00F", "\uE010", "\uE011",
    };

    /** Индекс ступени ранга по очкам (100 очков = ступень), зажато в валидный диапазон. */
    public static int rankIndex(int points) {
        // Integer division truncates toward zero, so 250 points gives 2 (Silver III), 1799 gives
        // 17, and -50 already gives 0.
        int idx = points / POINTS_PER_RANK;
        if (idx < 0) idx = 0;
        // Any total from 1700 points up clamps to 17, The Global Elite.
        if (idx >= RANKS.length) idx = RANKS.length - 1;
        return idx;
    }

    /** Имя ранга по индексу ступени. */
    public static String rankName(int idx) {
        // Out-of-range indices give a placeholder such as "Rank 18" instead of throwing.
        return (idx >= 0 && idx < RANKS.length) ? RANKS[idx] : ("Rank " + idx);
    }

    /** До Butterfly (rank 17). */
    public static final java.util.List<Knife> ALL = List.of(
        new Knife("cs2knives:default_t", "T Knife", "CS2", 0, SIDE_T, 0),
        new Knife("cs2knives:default_ct", "CT Knife", "CS2", 0, SIDE_CT, 0),
        new Knife("cs2knives:navaja", "Navaja Knife", "CS2", 1, SIDE_ANY, 38),
        new Knife("cs2knives:canis", "Survival Knife", "CS2", 1, SIDE_ANY, 48),
        new Knife("cs2knives:cord", "Paracord Knife", "CS2", 2, SIDE_ANY, 49),
        new Knife("cs2knives:gut", "Gut Knife", "CS2", 2, SIDE_ANY, 55),
        new Knife("cs2knives:push", "Shadow Daggers", "CS2", 3, SIDE_ANY, 65),
        new Knife("cs2knives:ursus", "Ursus Knife", "CS2", 4, SIDE_ANY, 68),
        new Knife("cs2knives:bowie", "Bowie Knife", "CS2", 5, SIDE_ANY, 76),
        new Knife("cs2knives:kukri", "Kukri Knife", "CS2", 5, SIDE_ANY, 79),
        new Knife("cs2knives:falchion", "Falchion Knife", "CS2", 6, SIDE_ANY, 98),
        new Knife("cs2knives:tactical", "Huntsman Knife", "CS2", 7, SIDE_ANY, 108),
        new Knife("cs2knives:outdoor", "Nomad Knife", "CS2", 8, SIDE_ANY, 119),
        new Knife("cs2knives:flip", "Flip Knife", "CS2", 9, SIDE_ANY, 164),
        new Knife("cs2knives:css", "Classic Knife", "CS2", 10, SIDE_ANY, 171),
        new Knife("cs2knives:stiletto", "Stiletto Knife", "CS2", 11, SIDE_ANY, 178),
        new Knife("cs2knives:skeleton", "Skeleton Knife", "CS2", 12, SIDE_ANY, 206),
        new Knife("cs2knives:bayonet", "Bayonet", "CS2", 13, SIDE_ANY, 208),
        new Knife("cs2knives:talon", "Talon Knife", "CS2", 14, SIDE_ANY, 303),
        new Knife("cs2knives:m9", "M9 Bayonet", "CS2", 15, SIDE_ANY, 676),
        new Knife("cs2knives:karambit", "Karambit", "CS2", 16, SIDE_ANY, 978),
        new Knife("cs2knives:butterfly", "Butterfly Knife", "CS2", 17, SIDE_ANY, 1157)
    );

    /** Коллекция — все ножи, кроме стартовых. */
    public static final java.util.List<Knife> COLLECTION = ALL.stream().filter(k -> !k.base()).toList();

    public static Knife byId(String id) {
        // Linear scan over ALL; an unknown or null id returns null.
        for (Knife k : ALL) if (k.id.equals(id)) return k;
        return null;
    }

    public static Knife baseFor(int side) {
        // Returns the first starter bound to the given side; for SIDE_ANY or an unknown side
        // nothing matches, and ALL.get(0), the T knife, is returned.
        for (Knife k : ALL) if (k.base() && k.side == side) return k;
        return ALL.get(0);
    }

    public static boolean fitsSide(Knife k, int side) {
        // SIDE_ANY knives fit every side and a starter fits only its own side, so the CT knife
        // fails for SIDE_T; passing SIDE_ANY as the side accepts only SIDE_ANY knives.
        return k.side == SIDE_ANY || k.side == side;
    }

    private CsKnifeCatalog() {}
}
