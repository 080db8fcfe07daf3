/*
 * Sends the server's shop state to the client in one message: the balance, a quantity cap, the
 * offers and the result of the last transaction. encode writes the two scalars, then a count
 * followed by each offer's kind, id and price, then the message and the ok flag. decode reads them
 * back in exactly that order. handle defers to ClientPacketHandler.handleShop on the main thread,
 * and does so only on the client dist.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the player's balance, the shop offers and a transaction result. */
public class ShopDataPacket {

    /** One buyable offer: a kind code, its id and its price in cents. */
    public record Offer(int kind, String caseId, long cents) { }

    public final long balance;
    public final int maxQty;
    public final List<Offer> offers;
    public final String message;
    public final boolean ok;

    public ShopDataPacket(long balance, int maxQty, List<Offer> offers, String message, boolean ok) {
        this.balance = balance;
        this.maxQty = maxQty;
        this.offers = offers;
        this.message = message;
        this.ok = ok;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(balance);
        buf.m_130130_(maxQty);
        // The count goes first so decode knows how many offers follow. With an empty list only the
        // zero is written and the loop is skipped.
        buf.m_130130_(offers.size());
        for (Offer o : offers) {
            // Like the kind in ShopBuyPacket, this travels as one byte, so a kind outside -128 to
            // 127 arrives changed.
            buf.writeByte(o.kind());
            buf.m_130072_(o.caseId(), 64);
            buf.writeLong(o.cents());
        }
        buf.m_130072_(message, 64);
        buf.writeBoolean(ok);
    }

    public static ShopDataPacket decode(FriendlyByteBuf buf) {
        long balance = buf.readLong();
        int maxQty = buf.m_130242_();
        int n = buf.m_130242_();
        List<Offer> offers = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            offers.add(new Offer(buf.readByte(), buf.m_130136_(64), buf.readLong()));
        }
        return new ShopDataPacket(balance, maxQty, offers, buf.m_130136_(64), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleShop(this)));
        ctx.get().setPacketHandled(true);
    }
}
