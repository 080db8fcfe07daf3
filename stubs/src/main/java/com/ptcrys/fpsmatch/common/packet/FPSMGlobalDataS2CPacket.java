// Stand-in for FPSMatch's packet that tells a client its map's game type and its team, so this project runs here without the mod.
package com.ptcrys.fpsmatch.common.packet;

import java.util.function.Supplier;

import com.ptcrys.fpsmatch.common.client.FPSMClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class FPSMGlobalDataS2CPacket {
    /** Empty when the player is in no map. */
    public final String gameType, team;

    public FPSMGlobalDataS2CPacket(String gameType, String team) {
        this.gameType = gameType;
        this.team = team;
    }

    public static FPSMGlobalDataS2CPacket decode(FriendlyByteBuf buf) { return new FPSMGlobalDataS2CPacket(buf.m_130277_(), buf.m_130277_()); }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(gameType);
        buf.m_130070_(team);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> FPSMClient.getGlobalData().set(gameType, team));
        ctx.get().setPacketHandled(true);
    }
}
