/*
 * Sends the client a wheel outcome: a win flag, the prices shown and which one was picked. encode
 * writes the flag, the array length, each price, then the index. decode rebuilds the array from
 * that length. handle queues the packet with CsMatchWheelScreen.queue on the client main thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.screen.CsMatchWheelScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: win/lose result plus the prices shown on the wheel. */
public class WheelPacket {

    public final boolean win;
    public final int[] cents; // the displayed prices, cents
    public final int index;   // index of the selected price

    public WheelPacket(boolean win, int[] cents, int index) {
        this.win = win;
        this.cents = cents;
        this.index = index;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(win);
        buf.m_130130_(cents.length);
        for (int v : cents) buf.m_130130_(v);
        // The index is sent as-is and is not checked against cents.length here. For example,
        // win=true, cents {150, 300, 999} and index 1 go out as true, 3, 150, 300, 999, 1.
        buf.m_130130_(index);
    }

    public static WheelPacket decode(FriendlyByteBuf buf) {
        boolean win = buf.readBoolean();
        int n = buf.m_130242_();
        int[] c = new int[n];
        for (int i = 0; i < n; i++) c[i] = buf.m_130242_();
        return new WheelPacket(win, c, buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CsMatchWheelScreen.queue(this)));
        ctx.get().setPacketHandled(true);
    }
}
