/*
 * Client-to-server request to open one case from the sending player's vault. It carries only the
 * case id, capped at 64 characters, and calls CsCaseVault.open on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsCaseVault;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: открыть кейс из хранилища.
 */
public class OpenCasePacket {

    /**
     * Written and read with the same 64-character limit. A longer string fails on one side or the
     * other.
     */
    private final String caseId;

    public OpenCasePacket(String caseId) {
        this.caseId = caseId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(caseId, 64);
    }

    public static OpenCasePacket decode(FriendlyByteBuf buf) {
        return new OpenCasePacket(buf.m_130136_(64));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs on the server thread. Nothing is done when there is no sending player.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsCaseVault.open(sender, caseId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
