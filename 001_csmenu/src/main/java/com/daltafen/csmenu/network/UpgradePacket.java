/*
 * Carries an upgrade request from a client to the server: a mode code, a stake id, a target id and
 * a coin count. decode reads them in the order encode writes them. handle calls
 * CsUpgradeService.handle for the sending player on the server thread, and drops the request if
 * there is no sender.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsUpgradeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: an upgrade request, handled server-side. */
public class UpgradePacket {

    private final int mode;
    private final String stakeId;
    private final String targetId;
    private final int coins;

    public UpgradePacket(int mode, String stakeId, String targetId, int coins) {
        this.mode = mode;
        this.stakeId = stakeId;
        this.targetId = targetId;
        this.coins = coins;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(mode);
        buf.m_130070_(stakeId);
        buf.m_130070_(targetId);
        buf.m_130130_(coins);
    }

    public static UpgradePacket decode(FriendlyByteBuf buf) {
        // The order of the arguments is the wire order: mode, stakeId, targetId, coins. Swapping
        // the two string reads would silently exchange stake and target.
        return new UpgradePacket(buf.m_130242_(), buf.m_130136_(128),
                buf.m_130136_(128), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                CsUpgradeService.handle(player, mode, stakeId, targetId, coins);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
