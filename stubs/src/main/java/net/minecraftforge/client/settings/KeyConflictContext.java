// Stand-in for Forge's KeyConflictContext, so this project runs here without the game.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    @Override
    public boolean isActive() {
        if (this == UNIVERSAL) return true;
        boolean gui = Minecraft.m_91087_().f_91080_ != null;
        return this == GUI ? gui : !gui;
    }
}
