// Stand-in for Minecraft 1.20.1's ClientLevel: the client's view of the same flat world, with mirrored players, so this project runs here without the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(Level.Shared shared) { super(true, shared); }

    public List<AbstractClientPlayer> m_6907_() { return players; }

    @Override
    public List<AbstractClientPlayer> players() { return players; }

    /** A sound the local player makes itself is played on this client. */
    @Override
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (player == mc.f_91074_)
            mc.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, net.minecraft.util.RandomSource.m_216327_(), x, y, z));
    }
}
