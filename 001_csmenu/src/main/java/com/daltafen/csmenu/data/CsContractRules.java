/*
 * Tier rules for contracts, where a skin's tier comes from its display colour. tierOf matches the
 * colour against TIER_COLORS, and skinsOfTier scans every gun in CsSkinCatalog.GUNS for skins of
 * that tier. TIER_COLORS, REQUIRED and TIER_KEYS are all indexed by the same tier number, 0 to
 * TOP_TIER.
 */
package com.daltafen.csmenu.data;

import java.util.ArrayList;
import java.util.List;

public final class CsContractRules {
    // ARGB — как CsSkinCatalog
    public static final int[] TIER_COLORS = {
        0xFF4B69FF, // Mil-Spec
        0xFF8847FF, // Restricted
        0xFFD32EE6, // Classified
        0xFFEB4B4B  // Covert
    };

    /**
     * Per-tier counts: 5 for tiers 0 to 2 and 3 for tier 3 (Covert).
     */
    public static final int[] REQUIRED = {5, 5, 5, 3};
    public static final String[] TIER_KEYS = {
        "rar.milspec", "rar.restricted", "rar.classified", "rar.covert"
    };
    public static final int TOP_TIER = 3;
    public static final int KNIFE_COLOR = 0xFFE4AE39;

    private CsContractRules() {}

    /** Редкость скина по его цвету; -1 для null или неизвестного цвета. */
    public static int tierOf(CsSkinCatalog.Skin s) {
        if (s == null) return -1;
        for (int i = 0; i < TIER_COLORS.length; i++)
            if (TIER_COLORS[i] == s.color()) return i;
        return -1;
    }

    public static List<CsSkinCatalog.Skin> skinsOfTier(int tier) {
        // A new mutable list is built on each call; skins whose colour matches no tier get -1 and
        // appear in no result for tiers 0 to 3.
        List<CsSkinCatalog.Skin> result = new ArrayList<>();
        for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS)
            for (CsSkinCatalog.Skin s : g.skins())
                if (tierOf(s) == tier) result.add(s);
        return result;
    }
}
