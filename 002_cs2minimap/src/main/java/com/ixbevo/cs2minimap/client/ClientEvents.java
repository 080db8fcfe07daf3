/*
 * At the end of each client tick, reacts to the four radar key mappings and saves settings after
 * every toggle or zoom step. Then, if a world and player exist and the radar is enabled, it
 * advances ClientState and WorldMapCache. On logout it wipes both.
 */
package com.ixbevo.cs2minimap.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

/** Client ticks, keybinds, disconnect cleanup. */
public class ClientEvents {
    private static final String CATEGORY = "key.categories.cs2minimap";

    public static final KeyMapping TOGGLE = new KeyMapping("key.cs2minimap.toggle", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M, CATEGORY);
    public static final KeyMapping ZOOM_IN = new KeyMapping("key.cs2minimap.zoom_in", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_EQUAL, CATEGORY);
    public static final KeyMapping ZOOM_OUT = new KeyMapping("key.cs2minimap.zoom_out", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_MINUS, CATEGORY);
    public static final KeyMapping SETTINGS = new KeyMapping("key.cs2minimap.settings", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N, CATEGORY);

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase does work, so the handler acts once per tick instead of twice.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Each loop repeats while m_90859_ returns true, so several presses within one tick each
        // apply a step, with zoom moving by 0.25 per step.
        while (TOGGLE.m_90859_()) {
            MinimapSettings.toggleEnabled();
            MinimapSettings.save();
        }
        while (ZOOM_IN.m_90859_()) {
            MinimapSettings.zoomBy(0.25);
            MinimapSettings.save();
        }
        while (ZOOM_OUT.m_90859_()) {
            MinimapSettings.zoomBy(-0.25);
            MinimapSettings.save();
        }
        while (SETTINGS.m_90859_()) {
            // The screen opens only while mc.f_91080_ is null; otherwise the press is dropped.
            if (mc.f_91080_ == null) mc.m_91152_(new MinimapSettingsScreen(null));
        }

        // Key handling above runs even without these values; the state updates below need both
        // values and the enabled flag.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (!MinimapConfig.ENABLED.get()) return;
        ClientState.tick(mc);
        WorldMapCache.tick(mc);
    }

    @SubscribeEvent
    public void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        ClientState.clear();
        WorldMapCache.reset();
    }
}
