// Stand-in for Minecraft 1.20.1's AbstractClientPlayer (a player as the client sees it, mirrored from the server), so this project runs here without the game.
package net.minecraft.client.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private boolean spectator, creative;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Nullable
    public PlayerInfo getPlayerInfo() {
        var c = Minecraft.m_91087_().m_91403_();
        return c == null ? null : c.m_104949_(m_20148_());
    }

    /**
     * Skin and model always follow the UUID default here, unlike Minecraft, which prefers the
     * tab-list entry's skin.
     */
    public ResourceLocation m_108560_() { return DefaultPlayerSkin.m_118627_(m_20148_()); }

    public String m_108564_() { return DefaultPlayerSkin.m_118629_(m_20148_()); }

    /**
     * Spectator and creative come from the last mirror() here, not from the tab-list game mode as
     * in Minecraft.
     */
    @Override
    public boolean m_5833_() { return spectator; }

    @Override
    public boolean isCreative() { return creative; }

    @Override
    public void m_5661_(Component message, boolean actionBar) {}

    /** Copies what the server knows of this player: place, look, motion, hands and inventory. */
    public void mirror(ServerPlayer s) {
        f_19854_ = m_20185_(); yo = m_20186_(); f_19856_ = m_20189_();
        f_19859_ = m_146908_(); f_19860_ = getXRot();
        setPos(s.m_20185_(), s.m_20186_(), s.m_20189_());
        m_146922_(s.m_146908_());
        m_146926_(s.getXRot());
        m_20256_(s.m_20184_());
        setOnGround(s.m_20096_());
        setShiftKeyDown(s.m_6144_());
        setHealth(s.getHealth());
        f_19797_ = s.f_19797_;
        spectator = s.m_5833_();
        creative = s.isCreative();
        m_150110_().f_35935_ = s.m_150110_().f_35935_;
        var inv = m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) inv.m_6836_(i, s.m_150109_().m_8020_(i).m_41777_());
        inv.f_35977_ = s.m_150109_().f_35977_;
        setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, s.getOffhandItem().m_41777_());
    }
}
