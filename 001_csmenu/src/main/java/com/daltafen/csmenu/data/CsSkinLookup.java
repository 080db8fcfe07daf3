/*
 * Builds two HashMaps keyed by skin id from CsSkinCatalog.GUNS once, when the class loads. They
 * give constant-time access to a skin and to the gun that owns it, and hidden marks skins by their
 * color.
 */
package com.daltafen.csmenu.data;

import java.util.HashMap;
import java.util.Map;

/** Обратный индекс {@link CsSkinCatalog}: скин и оружие по id скина. */
public final class CsSkinLookup {

    private static final Map<String, CsSkinCatalog.Skin> SKIN_BY_ID = new HashMap<>();
    private static final Map<String, CsSkinCatalog.Gun> GUN_BY_SKIN = new HashMap<>();

    /** Цвет, которым в каталоге помечены скрытые скины. */
    public static final int HIDDEN_COLOR = 0xFFB0C3D9;
    /**
     * Returns false for null. A skin counts as hidden only when its color is exactly HIDDEN_COLOR.
     */
    public static boolean hidden(CsSkinCatalog.Skin s) { return s != null && s.color() == HIDDEN_COLOR; }

    static {
        // Runs after both map fields are initialised, because they are declared above this block.
        // If two guns held the same skin id, the gun that comes later in GUNS would overwrite the
        // earlier one in both maps.
        for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
            for (CsSkinCatalog.Skin s : g.skins()) {
                SKIN_BY_ID.put(s.id(), s);
                GUN_BY_SKIN.put(s.id(), g);
            }
        }
    }

    private CsSkinLookup() { }

    /**
     * Both lookups return null for an id that is not in the catalog.
     */
    public static CsSkinCatalog.Skin skin(String skinId) { return SKIN_BY_ID.get(skinId); }
    public static CsSkinCatalog.Gun gun(String skinId) { return GUN_BY_SKIN.get(skinId); }
}
