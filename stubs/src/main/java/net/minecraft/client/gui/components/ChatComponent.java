// Stand-in for Minecraft 1.20.1's ChatComponent: prints each message as "[chat] ..." and keeps the recent lines for the HUD, so this project runs here without the game.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import standin.Launcher;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void m_93785_(Component message) {
        messages.add(message);
        Launcher.current().print("[chat] " + Launcher.chatText(message));
    }

    public List<Component> messages() { return messages; }

    public void render(GuiGraphics g, Font font, int screenHeight) {
        int y = screenHeight - 40;
        for (int i = messages.size() - 1; i >= Math.max(0, messages.size() - 10); i--, y -= 9) {
            g.m_280509_(2, y - 1, 322, y + 8, 0x80000000);
            g.m_280614_(font, messages.get(i), 4, y, 0xFFFFFF, true);
        }
    }
}
