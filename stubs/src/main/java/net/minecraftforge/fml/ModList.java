// Stand-in for Forge's ModList, so this project runs here without the game.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    /** A mod counts as loaded when the launcher constructed it (outside mods: their stand-in, when it is on the class path). */
    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Map<String, ModContainer> containers() { return mods; }
}
