// Stand-in for Minecraft 1.20.1's Gui (the in-game HUD), so this project runs here without the game.
package net.minecraft.client;

import net.minecraft.client.gui.components.ChatComponent;

public class Gui {
    protected final Minecraft minecraft;
    private final ChatComponent chat;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent m_93076_() { return chat; }

    public ChatComponent getChat() { return chat; }

    public void setOverlayMessage(net.minecraft.network.chat.Component message, boolean animate) {
        standin.Launcher.current().print("[actionbar] " + standin.Launcher.chatText(message));
    }
}
