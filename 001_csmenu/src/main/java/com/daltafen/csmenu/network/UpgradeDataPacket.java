/*
 * Ships the upgrader's economy settings to the client: coin value, coin cap, three float factors
 * and two id-to-value tables. encode writes the scalars in field order, then each map as a count
 * followed by key/value pairs. decode reads them back in that order. handle passes the packet to
 * ClientPacketHandler.handleUpgradeData on the client main thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the economy data the upgrader screen displays client-side. */
public class UpgradeDataPacket {

    public final int coinValue;
    public final int maxCoins;
    public final float houseEdge;
    public final float maxChance;
    public final float minChance;
    /** skin id → value. */
    public final Map<String, Integer> skinValues;
    /** knife id → value. */
    public final Map<String, Integer> knifeValues;

    public UpgradeDataPacket(int coinValue, int maxCoins, float houseEdge,
                             float maxChance, float minChance,
                             Map<String, Integer> skinValues, Map<String, Integer> knifeValues) {
        this.coinValue = coinValue;
        this.maxCoins = maxCoins;
        this.houseEdge = houseEdge;
        this.maxChance = maxChance;
        this.minChance = minChance;
        this.skinValues = skinValues;
        this.knifeValues = knifeValues;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(coinValue);
        buf.m_130130_(maxCoins);
        buf.writeFloat(houseEdge);
        buf.writeFloat(maxChance);
        buf.writeFloat(minChance);
        writeMap(buf, skinValues);
        writeMap(buf, knifeValues);
    }

    public static UpgradeDataPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads happen in the same
        // order encode wrote the fields. Reordering these arguments would misread the buffer.
        return new UpgradeDataPacket(buf.m_130242_(), buf.m_130242_(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(),
                readMap(buf), readMap(buf));
    }

    private static void writeMap(FriendlyByteBuf buf, Map<String, Integer> map) {
        // The entry count leads so readMap knows how many pairs follow. Entries go out in the
        // given map's own iteration order.
        buf.m_130130_(map.size());
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130130_(e.getValue());
        }
    }

    private static Map<String, Integer> readMap(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // LinkedHashMap keeps entries in wire order, so the sender's iteration order is what the
        // client sees. A key repeated on the wire keeps its first position but takes the last
        // value.
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String k = buf.m_130277_();
            map.put(k, buf.m_130242_());
        }
        return map;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleUpgradeData(this)));
        ctx.get().setPacketHandled(true);
    }
}
