// Stand-in for Minecraft 1.20.1's HoverEvent (text only), so this project runs here without the game.
package net.minecraft.network.chat;

public class HoverEvent {
    private final Component text;

    public HoverEvent(Component text) { this.text = text; }

    public Component getText() { return text; }
}
