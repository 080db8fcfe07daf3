/*
 * Builds ItemStacks for menu icons: a melee item tagged with a knife id, or a gun item tagged with
 * a gun id. When a skin is given, the gun stack also gets the skin's display id and attachments.
 * preview writes the skin attachments first, then hands the stack to withDefaultMuzzle, which adds
 * a silencer for guns listed in MENU_MUZZLE unless the skin already supplies one. When the
 * registry returns null for the needed item, the methods return ItemStack.f_41583_ instead of a
 * tagged stack.
 */
package com.daltafen.csmenu.client;

import com.daltafen.csmenu.data.CsSkinCatalog;

import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class SkinStacks {
    private static final ResourceLocation TACZ_GUN =
            ResourceLocation.m_135820_("tacz:modern_kinetic_gun");
    private static final ResourceLocation MELEE =
            ResourceLocation.m_135820_("lrtactical:melee");

    private SkinStacks() {}

    public static ItemStack knife(String knifeId) {
        Item item = ForgeRegistries.ITEMS.getValue(MELEE);
        // Besides null, the registry result Items.f_41852_ is also treated as not found here.
        if (item == null || item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128359_("MeleeWeaponId", knifeId);
        return stack;
    }

    /** Глушитель по умолчанию для пушек: gunId → id глушителя. */
    private static final Map<String, String> MENU_MUZZLE = Map.of(
            "mcs2:cs_m4a1s", "mcs2:m4a1s_silencer",
            "mcs2:cs_usp", "mcs2:usp_silencer");

    /** Иконка оружия в меню — тот же стек, что и {@link #preview}. */
    public static ItemStack previewForMenu(CsSkinCatalog.Gun gun, CsSkinCatalog.Skin skin) {
        return preview(gun, skin);
    }

    private static ItemStack withDefaultMuzzle(ItemStack stack, CsSkinCatalog.Gun gun, CsSkinCatalog.Skin skin) {
        String muzzle = MENU_MUZZLE.get(gun.gunId());
        // Only guns in MENU_MUZZLE whose attachment types include "muzzle" get a default. Any
        // other gun, or a stack for which m_41619_ is true, is returned untouched.
        if (stack.m_41619_() || muzzle == null || !gun.attachmentTypes().contains("muzzle")) return stack;
        if (skin != null && skin.attachments().containsKey("muzzle")) return stack; // глушитель задан скином
        String prefix = "cs_m4a1s_";
        // The skin id picks a matching silencer: skin "cs_m4a1s_abc" turns the base id into
        // "mcs2:m4a1s_silencer_abc", and the USP prefix below works the same way.
        if (skin != null && skin.id().startsWith(prefix)) muzzle = "mcs2:m4a1s_silencer_" + skin.id().substring(prefix.length());
        String uspPrefix = "cs_usp_";
        if (skin != null && skin.id().startsWith(uspPrefix)) muzzle = "mcs2:usp_silencer_" + skin.id().substring(uspPrefix.length());
        CompoundTag inner = new CompoundTag();
        inner.m_128359_("AttachmentId", muzzle);
        CompoundTag att = new CompoundTag();
        att.m_128359_("id", "tacz:attachment");
        att.m_128344_("Count", (byte) 1);
        att.m_128365_("tag", inner);
        // This is the key preview writes for a skin's "muzzle" attachment, which is why a
        // skin-defined muzzle returns early above instead of being overwritten.
        stack.m_41784_().m_128365_("AttachmentMUZZLE", att);
        return stack;
    }

    /**
     * Стек пушки TaCZ с GunId, а при наличии скина — с его GunDisplayId и обвесами;
     * затем добавляется глушитель по умолчанию.
     */
    public static ItemStack preview(CsSkinCatalog.Gun gun, CsSkinCatalog.Skin skin) {
        Item item = ForgeRegistries.ITEMS.getValue(TACZ_GUN);
        if (item == null) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = new ItemStack(item);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("GunId", gun.gunId());

        if (skin != null) {
            tag.m_128359_("GunDisplayId", skin.displayId());

            for (Map.Entry<String, String> e : skin.attachments().entrySet()) {
                CompoundTag inner = new CompoundTag();
                inner.m_128359_("AttachmentId", e.getValue());
                CompoundTag att = new CompoundTag();
                att.m_128359_("id", "tacz:attachment");
                att.m_128344_("Count", (byte) 1);
                att.m_128365_("tag", inner);
                // The key is upper-cased with Locale.ROOT, so an attachment type "scope" is stored
                // as "AttachmentSCOPE" whatever the default locale.
                tag.m_128365_("Attachment" + e.getKey().toUpperCase(Locale.ROOT), att);
            }
        }

        return withDefaultMuzzle(stack, gun, skin);
    }
}
