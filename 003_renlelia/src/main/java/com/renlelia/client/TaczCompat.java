package com.renlelia.client;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Optional integration with TACZ. All access is runtime/reflective: the mod
 * works without TACZ installed.
 */
public final class TaczCompat {
    public static final String MODID = "tacz";

    private static boolean aimInit;
    private static boolean aimFailed;
    private static Method isAimM;

    private TaczCompat() {}

    public static boolean isLoaded() {
        return ModList.get() != null && ModList.get().isLoaded(MODID);
    }

    /** A gun is an item in the "tacz" namespace whose path contains "gun". */
    public static boolean isGun(ItemStack stack) {
        if (stack.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.m_135827_().equals(MODID) && key.m_135815_().contains("gun");
    }

    public static boolean isHoldingGun(Player p) {
        return p != null && isLoaded() && isGun(p.m_21205_());
    }

    /**
     * TACZ's aiming state (read reflectively, so a TACZ-less or API-less install
     * is a no-op). Returns null when it can't be determined; once the API turns
     * out to be missing it is never queried again.
     */
    public static Boolean isAiming(Player p) {
        if (p == null || aimFailed || !isLoaded()) return null;
        try {
            if (!aimInit) {
                aimInit = true;
                Class<?> api = Class.forName("com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator");
                isAimM = api.getMethod("isAim");
            }
            return (Boolean) isAimM.invoke(p);
        } catch (Throwable t) {
            aimFailed = true;
            return null;
        }
    }
}
