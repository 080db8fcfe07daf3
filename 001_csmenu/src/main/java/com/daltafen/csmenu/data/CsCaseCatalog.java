/*
 * Static catalog of openable cases. It holds one gradient case whose special drop is three knives,
 * plus a music case built in the static block from CsMusicCatalog.CASE_BLUE; both are frozen into
 * the unmodifiable CASES list. byId scans CASES in order, and rarityColor maps rarity strings to
 * ARGB. In an Item the unused id is an empty string: knife drops have an empty skinId, and weapon
 * or music drops have an empty knifeId.
 */
package com.daltafen.csmenu.data;

public final class CsCaseCatalog {
    public static final String NAMESPACE = "kubejs";

    /** Один дроп: id скина, id ножа, редкость. */
    public record Item(String skinId, String knifeId, String rarity) {}

    /**
     * Кейс: id, названия на двух языках.
     * items — обычный дроп.
     * special — особый дроп (ножи).
     */
    public record Case(String id, String nameRu, String nameEn, java.util.List<Item> items, java.util.List<Item> special) {}

    /** Ножи для особого дропа кейса. */
    private static java.util.List<Item> knifeSpecials() {
        // Built in a mutable list and then copied with List.copyOf, so the Case gets an
        // unmodifiable list.
        java.util.ArrayList<Item> r = new java.util.ArrayList<>();
        for (String id : new String[] {
            "cs2knives:flip", "cs2knives:bayonet", "cs2knives:karambit"
        }) {
            r.add(new Item("", id, "special"));
        }
        return java.util.List.copyOf(r);
    }

    /**
     * Declared above the static block so it is already initialised when the block copies it,
     * because static initialisers run in text order.
     */
    private static final java.util.List<Case> GENERATED = java.util.List.of(
        new Case("gradient", "Кейс «Градиент»", "Gradient Case",
            java.util.List.of(
                new Item("p250_sanddunes", "", "milspec"),
                new Item("tec9_aizek", "", "milspec"),
                new Item("cs_glock_candy_apple", "", "milspec"),
                new Item("cs_glock_bunsen_burner", "", "milspec"),
                new Item("cs_ak_elite_build", "", "milspec"),
                new Item("cs_usp_stainless", "", "milspec"),
                new Item("cs_usp_royal_blue", "", "milspec"),
                new Item("mac10_autostart", "", "restricted"),
                new Item("mp9_airlock", "", "restricted"),
                new Item("cs_ak_redline", "", "restricted"),
                new Item("cs_m4a1s_bluewater", "", "restricted"),
                new Item("cs_glock_dragon_tattoo", "", "restricted"),
                new Item("cs_awp_bdyish", "", "classified"),
                new Item("cs_usp_whiteout", "", "classified"),
                new Item("cs_m4a1s_emphorosaur_s", "", "classified"),
                new Item("mp9_gradient", "", "covert"),
                new Item("cs_usp_printstream", "", "covert")),
            knifeSpecials()));

    /** Музыкальный кейс: дроп — музыкальные паки. */
    public static final String MUSIC_CASE_ID = "musickit";
    public static final java.util.List<Case> CASES;
    static {
        // Copies the generated cases first so the music case always comes last in CASES.
        java.util.ArrayList<Case> all = new java.util.ArrayList<>(GENERATED);
        all.add(musicCase());
        CASES = java.util.List.copyOf(all);
    }

    private static Case musicCase() {
        java.util.ArrayList<Item> its = new java.util.ArrayList<>();
        for (String id : CsMusicCatalog.CASE_BLUE) {
            // Music drops store the music id in skinId with a "music:" prefix.
            its.add(new Item("music:" + id, "", "milspec"));
        }
        // One restricted-tier track is appended after the milspec ones; special is empty, so this
        // case has no knife drop.
        its.add(new Item("music:bbnos_01", "", "restricted"));
        return new Case(MUSIC_CASE_ID, "Music Pack", "Music Pack", java.util.List.copyOf(its), java.util.List.of());
    }

    /** Кейсы, которые открываются без ключа (musickit). */
    public static boolean keyless(String caseId) {
        // Only the music case id is keyless, and a null id gives false because equals is called on
        // the constant.
        return MUSIC_CASE_ID.equals(caseId);
    }

    private CsCaseCatalog() {}

    public static Case byId(String id) {
        for (Case c : CASES) {
            // Returns the first case with a matching id; an unknown or null id falls through to
            // null.
            if (c.id().equals(id)) return c;
        }
        return null;
    }

    /** ARGB-цвет редкости. */
    public static int rarityColor(String rarity) {
        // A null rarity throws NullPointerException from the string switch, while any other
        // unknown string gets the grey-blue default.
        return switch (rarity) {
            case "milspec" -> 0xFF4B69FF;
            case "restricted" -> 0xFF8847FF;
            case "classified" -> 0xFFD32EE6;
            case "covert" -> 0xFFEB4B4B;
            case "special" -> 0xFFFFAE39;
            default -> 0xFFB0C3D9;
        };
    }
}
