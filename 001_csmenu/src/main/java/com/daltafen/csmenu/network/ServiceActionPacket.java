/*
 * Sends a Service Record command from client to server as an action code plus a text argument.
 * handle runs it through CsService.handleAction for the sending player on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S команды Service Record: забрать, надеть или снять медаль.
 */
public class ServiceActionPacket {

    /** Коды действий. */
    public static final int CLAIM = 0, EQUIP = 1, UNEQUIP = 2;

    private final int action;
    private final String arg;

    public ServiceActionPacket(int action, String arg) {
        this.action = action;
        // A null argument becomes an empty string, so encode always has a string to write and
        // handleAction never receives null.
        this.arg = arg == null ? "" : arg;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130072_(arg, 64);
    }

    public static ServiceActionPacket decode(FriendlyByteBuf buf) {
        return new ServiceActionPacket(buf.m_130242_(), buf.m_130136_(64));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsService.handleAction(sender, action, arg);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
