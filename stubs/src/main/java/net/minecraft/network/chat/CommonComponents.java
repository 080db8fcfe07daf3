// Stand-in for Minecraft 1.20.1's CommonComponents, so this project runs here without the game.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component f_130655_ = Component.m_237115_("gui.done");
    public static final Component GUI_CANCEL = Component.m_237115_("gui.cancel");
    public static final Component EMPTY = Component.m_237119_();
}
