/*
 * Client-to-server request to set or clear the sender's clan tag. The raw text, capped at 64
 * characters on the wire, goes to CsClanTags.setByPlayer on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsClanTags;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: задать свой клан-тег ("" — убрать).
 */
public class SetClanTagPacket {

    /**
     * Raw text from the client, sent as is. "" means remove the tag.
     */
    private final String tag;

    public SetClanTagPacket(String tag) {
        this.tag = tag;
    }

    public void encode(FriendlyByteBuf buf) {
        // The 64-character cap applies only to the wire. It is looser than
        // CsClanTagRules.MAX_LENGTH, which is 12.
        buf.m_130072_(tag, 64);
    }

    public static SetClanTagPacket decode(FriendlyByteBuf buf) {
        return new SetClanTagPacket(buf.m_130136_(64));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsClanTags.setByPlayer(sender, tag);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
