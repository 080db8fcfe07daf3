/*
 * Client-to-server request to sign a trade contract with a list of skin ids. The list is written
 * as a count followed by each id, capped at 128 characters. The server clamps the count it reads
 * and then hands the ids to CsContractService on the server thread, on behalf of the sending
 * player.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsContractService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: подписать контракт обмена — список скинов.
 */
public class ContractPacket {

    /** Контракту нужно не больше 5 скинов; длиннее список не читаем. */
    private static final int MAX_SKINS = 10;

    /**
     * Skin ids in the order the client sent them. Duplicates are passed on unchanged.
     */
    private final List<String> skinIds;

    public ContractPacket(List<String> skinIds) {
        this.skinIds = skinIds;
    }

    public void encode(FriendlyByteBuf buf) {
        // The count comes first so decode knows how many strings follow.
        buf.m_130130_(skinIds.size());
        for (String id : skinIds) buf.m_130072_(id, 128);
    }

    public static ContractPacket decode(FriendlyByteBuf buf) {
        // A count above MAX_SKINS (10) is clamped to 10 and only that many ids are read.
        int n = Math.min(buf.m_130242_(), MAX_SKINS);
        List<String> ids = new ArrayList<>(n);
        for (int i = 0; i < n; i++) ids.add(buf.m_130136_(128));
        return new ContractPacket(ids);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the server thread so that the player's data is changed there. The sender is
        // null when the packet did not come from a player connection, and then it is ignored.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsContractService.handle(sender, skinIds);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
