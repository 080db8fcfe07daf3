package com.daltafen.csmenu.data;

import java.util.List;

/**
 * Каталог медалей «Service Medal».
 * Год X, тир N -> id {@code service_X_N}; тиров на год — {@link #TIERS}.
 * Текстуры — статические PNG ({@code textures/gui/medal/<id>_<size>.png}).
 *
 * <p>Медаль считается валидной только если её id есть здесь.
 */
public final class CsMedalCatalog {
    /** Сезоны (годы); для каждого года создаются все тиры. */
    public static final int[] YEARS = {2026};
    /** Текущий сезон. */
    public static final int CURRENT_YEAR = 2026;
    /** Тиров на год; тир 1 = низший, 6 = высший. */
    public static final int TIERS = 6;

    /** Цвета тиров, от низшего к высшему. */
    private static final int[] TIER_COLORS = {
        0xFFE8E8E8, // 1 — silver
        0xFF3FC24F, // 2 — green
        0xFF3D7BFF, // 3 — blue
        0xFF9B4DFF, // 4 — violet
        0xFFE040D8, // 5 — pink
        0xFFE04040, // 6 — red
    };
    /** Ключи локализации названий цветов тиров. */
    private static final String[] TIER_KEYS = {
        "medal.c.1", "medal.c.2", "medal.c.3", "medal.c.4", "medal.c.5", "medal.c.6",
    };

    public record Medal(String id, int year, int tier) {
        /** ARGB-цвет тира. */
        public int color() { return TIER_COLORS[tier - 1]; }
        public String colorKey() { return TIER_KEYS[tier - 1]; }
    }

    /** Все известные медали = все тиры всех годов; по порядку (год, тир). */
    public static final List<Medal> ALL;
    static {
        java.util.List<Medal> list = new java.util.ArrayList<>();
        for (int year : YEARS)
            for (int tier = 1; tier <= TIERS; tier++)
                list.add(new Medal(id(year, tier), year, tier));
        ALL = List.copyOf(list);
    }

    private CsMedalCatalog() {}

    public static String id(int year, int tier) {
        return "service_" + year + "_" + tier;
    }

    public static Medal byId(String id) {
        if (id == null) return null;
        for (Medal m : ALL) if (m.id().equals(id)) return m;
        return null;
    }

    public static boolean valid(String id) {
        return byId(id) != null;
    }

    /** Путь текстуры медали для заданного размера. */
    public static String texture(String id, char size) {
        return "textures/gui/medal/" + id + "_" + size + ".png";
    }
}
