/*
 * Sends knife storage state from server to client: extra unlocked knives, rank points, the chosen
 * T and CT knives and a coin balance. encode writes the list size and items, then the scalars.
 * decode reads them in the same order, and handle passes the packet to
 * ClientPacketHandler.handleKnivesData on the client.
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

/**
 * S2C пакет: данные хранилища ножей → клиент.
 */
public class KnivesDataPacket {

    public final List<String> extraUnlocked;
    public final int rankPoints;
    public final String selectedT;
    public final String selectedCT;
    public final int coinBalance;

    public KnivesDataPacket(List<String> extraUnlocked, int rankPoints,
                            String selectedT, String selectedCT, int coinBalance) {
        this.extraUnlocked = extraUnlocked;
        this.rankPoints = rankPoints;
        this.selectedT = selectedT;
        this.selectedCT = selectedCT;
        this.coinBalance = coinBalance;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(extraUnlocked.size());
        for (String s : extraUnlocked) buf.m_130070_(s);
        buf.m_130130_(rankPoints);
        // The T selection always comes before the CT one. decode assigns them by position, so
        // swapping these two lines would swap the two knives on the client.
        buf.m_130070_(selectedT);
        buf.m_130070_(selectedCT);
        buf.m_130130_(coinBalance);
    }

    public static KnivesDataPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<String> extra = new ArrayList<>(n);
        for (int i = 0; i < n; i++) extra.add(buf.m_130277_());
        int points = buf.m_130242_();
        String selT = buf.m_130277_();
        String selCT = buf.m_130277_();
        int coins = buf.m_130242_();
        return new KnivesDataPacket(extra, points, selT, selCT, coins);
    }

    /**
     * DistExecutor runs the handler only on the client side; on a dedicated server the lambda is
     * never run.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleKnivesData(this)));
        ctx.get().setPacketHandled(true);
    }
}
