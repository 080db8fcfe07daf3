// Stand-in for Minecraft 1.20.1's PlayerInfo (a tab-list entry), so this project runs here without the game.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile m_105312_() { return profile; }

    /**
     * Always the default skin here, unlike the game, which returns the player's loaded skin when
     * there is one.
     */
    public ResourceLocation m_105337_() { return DefaultPlayerSkin.m_118627_(profile.getId()); }

    public String m_105336_() { return DefaultPlayerSkin.m_118629_(profile.getId()); }
}
