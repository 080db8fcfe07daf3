// Stand-in for cs2scope's ScopeClientConfig: the scope's mouse sensitivity at zoom levels 1 and 2 (config/cs2scope-client.toml), so this project runs here without the mod.
package com.cs2scope;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ScopeClientConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<Double> SENSITIVITY_LEVEL1;
    public static final ForgeConfigSpec.ConfigValue<Double> SENSITIVITY_LEVEL2;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        SENSITIVITY_LEVEL1 = b.comment("Mouse sensitivity multiplier at scope zoom level 1").define("sensitivityLevel1", 1.0);
        SENSITIVITY_LEVEL2 = b.comment("Mouse sensitivity multiplier at scope zoom level 2").define("sensitivityLevel2", 1.0);
        SPEC = b.build();
    }

    private ScopeClientConfig() {}
}
