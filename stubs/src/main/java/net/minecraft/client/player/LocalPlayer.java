// Stand-in for Minecraft 1.20.1's LocalPlayer (this client's own player), so this project runs here without the game.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** TACZ makes this player an IClientPlayerGunOperator; its aim is synced with the server's player. */
public class LocalPlayer extends AbstractClientPlayer implements IClientPlayerGunOperator {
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

    @Override
    public boolean isAim() { return IGunOperator.fromLivingEntity(this).getSynIsAiming(); }

    @Override
    public void aim(boolean isAim) { GunMod.setAiming(this, isAim); }
}
