/*
 * Carries a player's case and key counts, a status message and a success flag from the server to
 * the client. On the client, handle passes the packet to the client packet handler on the main
 * thread. encode writes the entry count, then each entry's id and its four counts, then the
 * message and the flag. decode reads them back in exactly that order, so the two methods must
 * change together, along with the channel's protocol version.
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

public class CasesDataPacket {

    /** Кейсы и ключи одного типа у игрока: в хранилище (vault) и в инвентаре. */
    public record Entry(String caseId, int vaultCases, int vaultKeys, int invCases, int invKeys) {
        /**
         * True when the four counts add up to more than zero. For example, counts 0, 0, 1, 0 give
         * true, and all zeros give false.
         */
        public boolean any() {
            return vaultCases + vaultKeys + invCases + invKeys > 0;
        }
    }

    public final List<Entry> entries;
    public final String message;
    public final boolean ok;

    public CasesDataPacket(List<Entry> entries, String message, boolean ok) {
        this.entries = entries;
        this.message = message;
        this.ok = ok;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130070_(e.caseId());
            buf.m_130130_(e.vaultCases());
            buf.m_130130_(e.vaultKeys());
            buf.m_130130_(e.invCases());
            buf.m_130130_(e.invKeys());
        }
        buf.m_130070_(message);
        buf.writeBoolean(ok);
    }

    public static CasesDataPacket decode(FriendlyByteBuf buf) {
        // The count comes first so that decode knows how many entries to read before it reaches
        // the message.
        int n = buf.m_130242_();
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, so the reads happen in the order
            // caseId, vaultCases, vaultKeys, invCases, invKeys, which matches encode.
            list.add(new Entry(buf.m_130277_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.m_130242_()));
        }
        return new CasesDataPacket(list, buf.m_130277_(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor calls the client handler only on the client dist, so the client handler
        // class is not reached on a dedicated server. enqueueWork defers the call to the main
        // thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleCases(this)));
        ctx.get().setPacketHandled(true);
    }
}
