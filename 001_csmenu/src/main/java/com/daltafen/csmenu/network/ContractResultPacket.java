/*
 * Reports a contract outcome to the client: a success flag, a message, an integer kind and an id.
 * The fields are written and read in one fixed order, and the packet is passed to the client
 * handler on the main thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ContractResultPacket {

    public final boolean ok;
    public final String message;
    public final int kind;
    public final String id;

    public ContractResultPacket(boolean ok, String message, int kind, String id) {
        this.ok = ok;
        this.message = message;
        this.kind = kind;
        this.id = id;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(ok);
        buf.m_130070_(message);
        buf.m_130130_(kind);
        buf.m_130070_(id);
    }

    public static ContractResultPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads follow encode's order: flag,
        // message, kind, then id.
        return new ContractResultPacket(buf.readBoolean(), buf.m_130277_(), buf.m_130242_(), buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleContractResult(this)));
        ctx.get().setPacketHandled(true);
    }
}
