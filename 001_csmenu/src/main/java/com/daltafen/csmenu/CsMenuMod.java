/*
 * Sets up the csmenu mod by attaching a deferred item register, holding the music kit item, and
 * the keybind listener to the mod event bus when the mod is constructed. It also queues network,
 * MVP music, side-switch music and match-result initialisation to run during common setup.
 */
package com.daltafen.csmenu;

import com.daltafen.csmenu.client.CsMenuKeybinds;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.server.CsMatchResults;
import com.daltafen.csmenu.server.CsMvpMusic;
import com.daltafen.csmenu.server.CsSideSwitchMusic;
import com.daltafen.csmenu.server.MusicKitItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(CsMenuMod.MODID)
public class CsMenuMod {
    public static final String MODID = "csmenu";
    /** Common registries exist on both sides. */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(
                    ForgeRegistries.ITEMS, MODID);

    public static final RegistryObject<Item> MUSIC_KIT =
            ITEMS.register("music_kit", MusicKitItem::new);

    public CsMenuMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // ITEMS has to be attached to the bus in the constructor so that its entries register
        // during the registry events; MUSIC_KIT cannot be resolved until that has happened.
        ITEMS.register(bus);
        bus.addListener(CsMenuKeybinds::register);
        // enqueueWork defers the four init calls to the main thread after parallel setup, and they
        // run in the order written, with the network channel first.
        bus.addListener((FMLCommonSetupEvent ev) ->
                ev.enqueueWork(() -> {
                    CsNetwork.register();
                    CsMvpMusic.init();
                    CsSideSwitchMusic.init();
                    CsMatchResults.init();
                }));
    }
}
