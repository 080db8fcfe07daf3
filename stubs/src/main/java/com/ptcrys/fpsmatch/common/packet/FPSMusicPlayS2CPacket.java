// Stand-in for FPSMatch's FPSMusicPlayS2CPacket: the server tells a client to play a piece of music, so this project runs here without the mod.
package com.ptcrys.fpsmatch.common.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

public class FPSMusicPlayS2CPacket {
    public final ResourceLocation music;

    public FPSMusicPlayS2CPacket(ResourceLocation music) { this.music = music; }

    public static FPSMusicPlayS2CPacket decode(FriendlyByteBuf buf) { return new FPSMusicPlayS2CPacket(new ResourceLocation(buf.m_130277_())); }

    public void encode(FriendlyByteBuf buf) { buf.m_130070_(music.toString()); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> play(music));
        ctx.get().setPacketHandled(true);
    }

    /** Plays music on the client, without a position. */
    public static void play(ResourceLocation music) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(music, SoundSource.MUSIC, 1.0F, 1.0F,
                SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true));
    }
}
