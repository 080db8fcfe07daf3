/*
 * Carries a player's skin inventory, per-gun selections, new-skin list, badge flag, skin counts
 * and music kits from server to client. encode writes each collection as a size followed by its
 * elements. decode reads them back in the same order into fresh lists and insertion-ordered maps.
 * handle then forwards the result to ClientPacketHandler.handleInventoryData on the client thread.
 * The section order in encode and decode must match exactly, because nothing in the stream marks
 * where one section ends and the next begins.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C пакет: инвентарь/экипировка → клиент.
 */
public class InventoryDataPacket {

    public final List<String> unlockedSkins;
    public final Map<String, String> selectedByGun;
    public final List<String> newSkins;
    public final boolean inventoryBadge;
    /**
     * Count per skin id; each entry goes on the wire as the id followed by its number.
     */
    public final Map<String, Integer> skinCounts;
    public final List<String> musicKits;
    /** Экипированный трек на каждый из 3 слотов, "" = пусто. */
    public final List<String> musicSelected;

    public InventoryDataPacket(List<String> unlockedSkins, Map<String, String> selectedByGun,
                               List<String> newSkins, boolean inventoryBadge, Map<String, Integer> skinCounts,
                               List<String> musicKits, List<String> musicSelected) {
        this.skinCounts = skinCounts;
        this.musicKits = musicKits;
        this.musicSelected = musicSelected;
        this.unlockedSkins = unlockedSkins;
        this.selectedByGun = selectedByGun;
        this.newSkins = newSkins;
        this.inventoryBadge = inventoryBadge;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(unlockedSkins.size());
        for (String s : unlockedSkins) buf.m_130070_(s);
        buf.m_130130_(selectedByGun.size());
        for (Map.Entry<String, String> e : selectedByGun.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130070_(e.getValue());
        }
        buf.m_130130_(newSkins.size());
        for (String s : newSkins) buf.m_130070_(s);
        buf.writeBoolean(inventoryBadge);
        buf.m_130130_(skinCounts.size());
        for (Map.Entry<String, Integer> e : skinCounts.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130130_(e.getValue());
        }
        buf.m_130130_(musicKits.size());
        for (String s : musicKits) buf.m_130070_(s);
        // Exactly three music slots are always written. Slots past the end of musicSelected are
        // padded with empty strings, and entries past index 2 are dropped; a list holding one
        // track sends [track, "", ""]. decode reads a fixed three with no size prefix, so the two
        // counts must stay in step.
        for (int i = 0; i < 3; i++) buf.m_130070_(i < musicSelected.size() ? musicSelected.get(i) : "");
    }

    public static InventoryDataPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<String> unlocked = new ArrayList<>(n);
        for (int i = 0; i < n; i++) unlocked.add(buf.m_130277_());
        int m = buf.m_130242_();
        // LinkedHashMap keeps the entries in the order the server wrote them.
        Map<String, String> selected = new LinkedHashMap<>();
        for (int i = 0; i < m; i++) {
            String gun = buf.m_130277_();
            String skin = buf.m_130277_();
            selected.put(gun, skin);
        }
        int k = buf.m_130242_();
        List<String> fresh = new ArrayList<>(k);
        for (int i = 0; i < k; i++) fresh.add(buf.m_130277_());
        boolean badge = buf.readBoolean();
        int c = buf.m_130242_();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int i = 0; i < c; i++) { String id = buf.m_130277_(); counts.put(id, buf.m_130242_()); }
        int mk = buf.m_130242_();
        List<String> kits = new ArrayList<>(mk);
        for (int i = 0; i < mk; i++) kits.add(buf.m_130277_());
        List<String> musicSel = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) musicSel.add(buf.m_130277_());
        return new InventoryDataPacket(unlocked, selected, fresh, badge, counts, kits, musicSel);
    }

    /**
     * unsafeRunWhenOn limits the call to the physical client, so ClientPacketHandler is not
     * touched on a dedicated server. The work is queued onto the main thread, and setPacketHandled
     * then marks the packet as consumed.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleInventoryData(this)));
        ctx.get().setPacketHandled(true);
    }
}
