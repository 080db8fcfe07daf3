// Stand-in for BlockOffensive's MVP message: the client shows the MVP banner and plays the MVP music, so this project runs here without the mod.
package com.ptcrys.blockoffensive.network;

import java.util.function.Supplier;

import com.ptcrys.fpsmatch.common.packet.FPSMusicPlayS2CPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

import standin.Launcher;

public class CSGameMvpS2CPacket {
    public final String player, reason, extraInfo2;
    public final ResourceLocation music;

    public CSGameMvpS2CPacket(String player, String reason, String extraInfo2, ResourceLocation music) {
        this.player = player;
        this.reason = reason;
        this.extraInfo2 = extraInfo2;
        this.music = music;
    }

    public static CSGameMvpS2CPacket decode(FriendlyByteBuf buf) {
        return new CSGameMvpS2CPacket(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), new ResourceLocation(buf.m_130277_()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(player);
        buf.m_130070_(reason);
        buf.m_130070_(extraInfo2);
        buf.m_130070_(music.toString());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Launcher.current().print("[blockoffensive] MVP banner: " + player + " | " + reason + " | " + extraInfo2);
            FPSMusicPlayS2CPacket.play(music);
        });
        ctx.get().setPacketHandled(true);
    }
}
