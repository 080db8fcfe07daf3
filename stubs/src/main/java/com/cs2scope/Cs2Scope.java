// Stand-in for the cs2scope mod (a CS2-style sniper scope), so this project runs here without it: it registers its client config.
package com.cs2scope;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("cs2scope")
public class Cs2Scope {
    public Cs2Scope() { ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ScopeClientConfig.SPEC); }
}
