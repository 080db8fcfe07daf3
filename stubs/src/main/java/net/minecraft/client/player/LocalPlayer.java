// Stand-in for Minecraft 1.20.1's LocalPlayer (this client's own player), so this project runs here without the game.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) minecraft.f_91065_.setOverlayMessage(message, false);
        else minecraft.f_91065_.m_93076_().m_93785_(message);
    }

    public void closeContainer() {}
}
