package com.daltafen.csmenu.data;

/** Цвета игрока: палитра RGB и ключи локализации. */
public final class CsPlayerColors {
    /** Индексы 1..5; остальные значения невалидны. */
    public static final String[] NAMES = {"PURPLE", "BLUE", "GREEN", "YELLOW", "ORANGE"};
    /** Ключ локализации для каждого индекса. */
    public static final String[] LANG = {"color.purple", "color.blue", "color.green", "color.yellow", "color.orange"};
    private static final int[] RGB = {0xB45CFF, 0x3FB8FF, 0x4CD964, 0xFFD93D, 0xFF8A2B};

    private CsPlayerColors() {}

    public static int count() {
        return NAMES.length;
    }

    public static boolean valid(int idx) {
        return idx >= 1 && idx <= NAMES.length;
    }

    /** RGB для индекса; 0 для невалидного. */
    public static int rgb(int idx) {
        return valid(idx) ? RGB[idx - 1] : 0;
    }

    public static String name(int idx) {
        return valid(idx) ? NAMES[idx - 1] : null;
    }
}
