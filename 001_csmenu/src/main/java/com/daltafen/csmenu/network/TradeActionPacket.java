/*
 * Sends one trade action from a client to the server as an action code plus a string argument. The
 * code and the argument are written and read in that order. handle forwards them unchanged to
 * CsTradeService.handle for the sending player on the server thread. No check against the
 * constants happens here, so any int reaches the service.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsTradeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: a trade action by the sending player.
 * {@code action} is one of the constants below; {@code arg} is its argument
 * (empty when there is none).
 */
public class TradeActionPacket {

    public static final int REFRESH = 0;
    public static final int REQUEST = 1;
    public static final int ACCEPT = 2;
    public static final int DECLINE = 3;
    public static final int CANCEL_REQUEST = 4;
    public static final int ADD = 5;
    public static final int REMOVE = 6;
    public static final int CONFIRM = 7;
    public static final int UNCONFIRM = 8;
    public static final int CANCEL = 9;

    public final int action;
    public final String arg;

    public TradeActionPacket(int action, String arg) {
        this.action = action;
        // Null becomes the empty string here, so encode always has a string to write. decode also
        // builds through this constructor.
        this.arg = arg == null ? "" : arg;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130072_(arg, 128);
    }

    public static TradeActionPacket decode(FriendlyByteBuf buf) {
        return new TradeActionPacket(buf.m_130242_(), buf.m_130136_(128));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) CsTradeService.handle(player, action, arg);
        });
        ctx.get().setPacketHandled(true);
    }
}
