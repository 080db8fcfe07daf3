/*
 * Sets up the radar's client side at mod load. It registers the client config spec and hooks
 * key-mapping and overlay registration on the mod bus. It also puts a ClientEvents instance on the
 * Forge event bus so that its tick and logout handlers run.
 */
package com.ixbevo.cs2minimap.client;

import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/** Client-side registration (keybinds, config, HUD overlay, events). */
public final class ClientBootstrap {
    private ClientBootstrap() {}

    public static void init(IEventBus modBus) {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, MinimapConfig.SPEC);

        modBus.addListener(ClientBootstrap::onRegisterKeys);
        modBus.addListener(ClientBootstrap::onRegisterOverlays);

        // An instance is registered rather than the class, so the non-static @SubscribeEvent
        // methods of ClientEvents are the ones that receive events.
        MinecraftForge.EVENT_BUS.register(new ClientEvents());
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent e) {
        e.register(ClientEvents.TOGGLE);
        e.register(ClientEvents.ZOOM_IN);
        e.register(ClientEvents.ZOOM_OUT);
        e.register(ClientEvents.SETTINGS);
    }

    private static void onRegisterOverlays(RegisterGuiOverlaysEvent e) {
        // Registering above HOTBAR places the radar after the hotbar in the HUD order, so it
        // paints over the hotbar where they overlap.
        e.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "radar", new MinimapRenderer());
    }
}
