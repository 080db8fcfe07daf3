// Stand-in for FPSMatch's MvpMusicManager: the MVP music played when nothing else is chosen, so this project runs here without the mod.
package com.ptcrys.fpsmatch.core.music;

import net.minecraft.resources.ResourceLocation;

public class MvpMusicManager {
    private static final ResourceLocation DEFAULT = new ResourceLocation("fpsmatch", "mvp");

    public static ResourceLocation getDefaultMvpMusic() { return DEFAULT; }

    public static String getDefaultMvpMusicName() { return "FPSMatch MVP"; }
}
