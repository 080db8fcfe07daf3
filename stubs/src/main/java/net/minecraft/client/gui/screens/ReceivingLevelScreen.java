// Stand-in for Minecraft 1.20.1's ReceivingLevelScreen (shown while a world loads), so this project runs here without the game.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    /**
     * The title here is literal text; Minecraft's screen has an empty title and draws a translated
     * line instead.
     */
    public ReceivingLevelScreen() { super(Component.m_237113_("Loading terrain...")); }
}
