package com.daltafen.csmenu.data;

/** Шанс апгрейда по вкладу: stake/target * (1 - houseEdge), не выше maxChance. */
public final class CsUpgradeMath {

    private CsUpgradeMath() { }

    public static double chance(long stake, long target, double houseEdge, double maxChance) {
        if (stake <= 0 || target <= 0) return 0;
        return Math.min(maxChance, (double) stake / target * (1.0 - houseEdge));
    }
}
