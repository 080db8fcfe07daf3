/*
 * Carries a client's purchase request to the server. encode writes kind, caseId and qty in a fixed
 * order, and decode reads them back in that same order. handle then passes them to CsShop.buy for
 * the sending player on the main server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsShop;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S: purchase request with a chosen quantity. */
public class ShopBuyPacket {

    /**
     * Written as a single byte, so only -128 to 127 survive the round trip; 200, for example,
     * decodes as -56.
     */
    private final int kind;
    private final String caseId;
    private final int qty;

    public ShopBuyPacket(int kind, String caseId, int qty) {
        this.kind = kind;
        this.caseId = caseId;
        this.qty = qty;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind);
        buf.m_130072_(caseId, 64);
        buf.m_130130_(qty);
    }

    public static ShopBuyPacket decode(FriendlyByteBuf buf) {
        return new ShopBuyPacket(buf.readByte(), buf.m_130136_(64), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // getSender gives null when no player sent the packet, and then the request is dropped
            // without a reply.
            if (player != null) CsShop.buy(player, kind, caseId, qty);
        });
        ctx.get().setPacketHandled(true);
    }
}
