/*
 * Mod entry point, constructed once by Forge at load. It attaches the item and tab registers to
 * the mod event bus, sets up networking and the optional FPSMatch hook, and registers server
 * handlers on the global Forge bus. Client setup runs only on the client.
 */
package com.ixbevo.cs2minimap;

import com.ixbevo.cs2minimap.client.ClientBootstrap;
import com.ixbevo.cs2minimap.compat.FpsMatchCompat;
import com.ixbevo.cs2minimap.network.ModNetwork;
import com.ixbevo.cs2minimap.server.ServerEvents;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(Cs2Minimap.MODID)
public class Cs2Minimap {
    public static final String MODID = "cs2minimap";

    public Cs2Minimap() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The registers must be attached during construction, before the mod bus fires registry
        // events, or their entries would never be created.
        ModItems.ITEMS.register(modBus);
        ModItems.TABS.register(modBus);
        ModNetwork.register();

        // Optional FPSMatch integration.
        FpsMatchCompat.init();

        // Server-side gameplay hooks.
        MinecraftForge.EVENT_BUS.register(new ServerEvents());

        // Client-only setup. unsafeRunWhenOn so the dedicated server never loads
        // ClientBootstrap.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientBootstrap.init(modBus));
    }
}
