// Stand-in for TACZ's TimelessAPI; its small gun table stands in for the CS gun pack's guns (id -> type, bullets per shot), so this project runs here without the mod.
package com.tacz.guns.api;

import java.util.Map;
import java.util.Optional;

import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    private static final Map<String, CommonGunIndex> GUNS = Map.of(
            "mcs2:cs_ak", new CommonGunIndex("rifle", 1), "mcs2:cs_m4a1s", new CommonGunIndex("rifle", 1),
            "mcs2:cs_awp", new CommonGunIndex("sniper", 1), "mcs2:cs_glock", new CommonGunIndex("pistol", 1),
            "mcs2:cs_usp", new CommonGunIndex("pistol", 1), "mcs2:cs_xm1014", new CommonGunIndex("shotgun", 6));

    private TimelessAPI() {}

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) { return Optional.ofNullable(GUNS.get(gunId.toString())); }
}
