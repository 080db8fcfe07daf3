/*
 * Validates and normalises the menu appearance settings. A weapon id must be one of the three
 * WEAPONS, otherwise it becomes the first entry, mcs2:cs_ak. A panorama id must match PANO,
 * otherwise it becomes the empty string. rarityIndex maps a rarity colour to 0..3, or to -1 when
 * the colour is unknown.
 */
package com.daltafen.csmenu.data;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Внешний вид меню: выбранное оружие и id панорамы.
 */
public final class CsMenuLook {
    public static final List<String> WEAPONS = List.of("mcs2:cs_ak", "mcs2:cs_m4a1s", "mcs2:cs_awp");
    public static final String DEFAULT_GUN = WEAPONS.get(0);

    // Цвета редкостей
    public static final int[] RARITY_COLORS = {0xFF4B69FF, 0xFF8847FF, 0xFFD32EE6, 0xFFEB4B4B};

    /**
     * Must match the whole string: up to 32 lowercase letters, digits, underscores or hyphens, so
     * "Sky" fails on its capital and the empty string passes.
     */
    private static final Pattern PANO = Pattern.compile("[a-z0-9_-]{0,32}");

    private CsMenuLook() {}

    public static boolean validPano(String id) {
        return id != null && PANO.matcher(id).matches();
    }

    public static boolean validGun(String gunId) {
        return gunId != null && WEAPONS.contains(gunId);
    }

    /** Приводит произвольный id к реально разрешённому. */
    public static String normGun(String gunId) {
        return validGun(gunId) ? gunId : DEFAULT_GUN;
    }

    public static String normPano(String id) {
        // Null or invalid ids collapse to the empty string, which itself passes validPano.
        return validPano(id) ? id : "";
    }

    /** Индекс редкости по цвету; -1 для неизвестного цвета. */
    public static int rarityIndex(int color) {
        for (int i = 0; i < RARITY_COLORS.length; i++)
            if (RARITY_COLORS[i] == color) return i;
        return -1;
    }
}
