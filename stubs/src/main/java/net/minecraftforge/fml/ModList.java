// Stand-in for Forge's ModList, so this project runs here without the game.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** Outside mods count as loaded only when their stand-in classes are on the class path. */
    private static final Map<String, String> OUTSIDE = Map.of(
            "tacz", "com.tacz.guns.GunMod",
            "fpsmatch", "com.phasetranscrystal.fpsmatch.FPSMatch",
            "blockoffensive", "com.phasetranscrystal.blockoffensive.BlockOffensive",
            "kubejs", "dev.latvian.mods.kubejs.KubeJS",
            "lrtactical", "me.xjqsh.lrtactical.LrTactical",
            "cs2scope", "com.cs2scope.ScopeClientConfig",
            "custom_crosshair_mod", "com.wjbaker.ccm.CustomCrosshairMod");
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        if (mods.containsKey(modId)) return true;
        String marker = OUTSIDE.get(modId);
        if (marker == null) return false;
        try {
            Class.forName(marker, false, ModList.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    public Map<String, ModContainer> containers() { return mods; }
}
