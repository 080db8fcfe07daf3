/*
 * Declares the mod's items and its creative tab through two deferred registers that Cs2Minimap
 * attaches to the mod event bus. Nothing is built until that bus fires registry events, because
 * each entry is created from a supplier. The items are two site markers and two zone brushes, each
 * pair split by the letter A or B, plus one hostage marker. The tab uses the site A marker as its
 * icon and lists all five items.
 */
package com.ixbevo.cs2minimap;

import com.ixbevo.cs2minimap.item.HostageMarkerItem;
import com.ixbevo.cs2minimap.item.SiteMarkerItem;
import com.ixbevo.cs2minimap.item.SiteZoneItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, Cs2Minimap.MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, Cs2Minimap.MODID);

    /**
     * Both markers share one item class, so the letter A or B passed to the constructor is the
     * only thing that separates SITE_A from SITE_B. Each registry name becomes the item's path
     * under the cs2minimap namespace.
     */
    public static final RegistryObject<Item> SITE_A = ITEMS.register("site_marker_a",
            () -> new SiteMarkerItem("A", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SITE_B = ITEMS.register("site_marker_b",
            () -> new SiteMarkerItem("B", new Item.Properties().m_41487_(1)));

    // SITE A / SITE B zone brushes.
    public static final RegistryObject<Item> ZONE_A = ITEMS.register("site_zone_a",
            () -> new SiteZoneItem("A", new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ZONE_B = ITEMS.register("site_zone_b",
            () -> new SiteZoneItem("B", new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> HOSTAGE = ITEMS.register("hostage_marker",
            () -> new HostageMarkerItem(new Item.Properties().m_41487_(1)));

    /**
     * The icon and contents lambdas call get() on the item objects, so they run only when the tab
     * is built or shown, after the items exist. Calling get() earlier fails because the registry
     * objects are not yet bound.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.cs2minimap"))
                    .m_257737_(() -> new ItemStack(SITE_A.get()))
                    .m_257501_((params, out) -> {
                        // Items are added in this order, so the tab lists the site markers first,
                        // then the zone brushes, then the hostage marker.
                        out.m_246326_(SITE_A.get());
                        out.m_246326_(SITE_B.get());
                        out.m_246326_(ZONE_A.get());
                        out.m_246326_(ZONE_B.get());
                        out.m_246326_(HOSTAGE.get());
                    })
                    .m_257652_());

    /**
     * The private constructor means the class is never instantiated; it only holds static
     * registrations.
     */
    private ModItems() {
    }
}
