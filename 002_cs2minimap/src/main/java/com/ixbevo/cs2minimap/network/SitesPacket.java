/*
 * Carries the full list of site markers from server to client. encode writes each marker's fields
 * in a fixed order, and the buffer constructor reads them back in that same order on the receiving
 * side. handle then passes the decoded packet to ClientState.onSites, and does so only when
 * running on the client distribution.
 */
package com.ixbevo.cs2minimap.network;

import com.ixbevo.cs2minimap.api.SiteMarker;
import com.ixbevo.cs2minimap.api.SiteZone;
import com.ixbevo.cs2minimap.client.ClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Globaler Zustand: Sprengziele. */
public class SitesPacket {

    /**
     * The buffer constructor fills a fresh ArrayList here, while the list constructor stores the
     * caller's list reference as given.
     */
    public final List<SiteMarker> sites;

    public SitesPacket(List<SiteMarker> sites) {
        this.sites = sites;
    }

    /**
     * Reads must follow encode exactly: the count, then for each marker its id, dimension, letter,
     * pos, zone flag and optional zone, range, two colours and kind. Any mismatch shifts every
     * later field.
     */
    public SitesPacket(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        this.sites = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int id = buf.m_130242_();
            String dim = buf.m_130136_(128);
            String letter = buf.m_130136_(8);
            BlockPos pos = buf.m_130135_();
            // The flag written by encode says whether zone data follows; false yields a null zone.
            SiteZone zone = buf.readBoolean() ? SiteZone.read(buf) : null;
            // Java evaluates these arguments left to right, so range, letter colour, zone colour
            // and kind are read in the order encode writes them.
            sites.add(new SiteMarker(id, dim, letter, pos, zone,
                    buf.m_130242_(), buf.readInt(), buf.readInt(), buf.m_130242_()));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(sites.size());
        for (SiteMarker s : sites) {
            buf.m_130130_(s.id());
            buf.m_130072_(s.dimension(), 128);
            String letter = s.letter();
            // The letter is cut to its first 8 characters so it fits the limit of 8 that the
            // reader passes; the dimension gets no such trim.
            buf.m_130072_(letter.length() > 8 ? letter.substring(0, 8) : letter, 8);
            buf.m_130064_(s.pos());
            SiteZone z = s.zone();
            buf.writeBoolean(z != null);
            if (z != null) z.write(buf);
            buf.m_130130_(s.range());
            buf.writeInt(s.letterRgb());
            buf.writeInt(s.zoneRgb());
            buf.m_130130_(s.kind());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.onSites(this));
    }
}
