package com.daltafen.csmenu.data;

/** Правила сервис-уровней: 5000 XP за уровень. */
public final class CsServiceRules {
    /** Максимальный уровень. */
    public static final int MAX_LEVEL = 40;
    /** XP до следующего уровня. */
    public static final int XP_PER_LEVEL = 5000;

    private CsServiceRules() {}

    public static int clampLevel(int level) {
        return Math.max(1, Math.min(MAX_LEVEL, level));
    }
}
