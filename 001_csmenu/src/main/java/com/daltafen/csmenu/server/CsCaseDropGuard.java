package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsSkinCatalog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * When a player tosses a TaCZ gun whose display id matches a catalog skin and
 * that is not yet marked as processed, the toss is cancelled and the skin is
 * granted as a CS unlock instead.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsCaseDropGuard {
    private static final String GUN_ITEM = "tacz:modern_kinetic_gun";

    private CsCaseDropGuard() {
    }

    private static CsSkinCatalog.Skin carriedSkin(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) {
            return null;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null || !GUN_ITEM.equals(key.toString())) {
            return null;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || tag.m_128471_("CSSkinUnlockProcessed")) {
            return null;
        }
        String display = tag.m_128461_("GunDisplayId");
        if (display.isEmpty()) {
            return null;
        }
        for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
            for (CsSkinCatalog.Skin s : g.skins()) {
                if (display.equals(s.displayId())) {
                    return s;
                }
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer p)) {
            return;
        }
        CsSkinCatalog.Skin s = carriedSkin(event.getEntity().m_32055_());
        if (s == null) {
            return;
        }
        // Turn the tossed skinned gun into a skin unlock.
        CsPlayerData.grantSkin(p, s.id());
        CsPlayerData.sendData(p);
        event.setCanceled(true);
    }
}
