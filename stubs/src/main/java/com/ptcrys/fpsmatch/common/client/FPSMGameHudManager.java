// Stand-in for FPSMatch's FPSMGameHudManager: the HUD renderers of each game type, drawn for the client's current one, so this project runs here without the mod.
package com.ptcrys.fpsmatch.common.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ptcrys.fpsmatch.common.client.screen.hud.IHudRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class FPSMGameHudManager {
    public static final FPSMGameHudManager INSTANCE = new FPSMGameHudManager();
    private final Map<String, List<IHudRenderer>> gameHudMap = new HashMap<>();

    public void registerHud(String gameType, IHudRenderer renderer) { gameHudMap.computeIfAbsent(gameType, k -> new ArrayList<>()).add(renderer); }

    public void clear() { gameHudMap.clear(); }

    /** The overlay: the renderers of the game type the client is in. */
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        String type = FPSMClient.getGlobalData().getCurrentGameType();
        if (type == null) return;
        for (IHudRenderer r : gameHudMap.getOrDefault(type, List.of())) r.onRenderGuiOverlay(gui, g, partialTick, width, height);
    }
}
