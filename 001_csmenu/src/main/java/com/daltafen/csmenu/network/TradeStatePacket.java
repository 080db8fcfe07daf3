/*
 * Snapshots one player's trade state for the client: pending requests in both directions, the live
 * session if any, and a feedback message. encode writes two person lists, the session flag, an
 * optional partner id and the partner name. It then writes the two offer lists, both confirm
 * flags, and the message key, argument and ok flag. decode reads the same sequence, and the helper
 * pairs writePeople/readPeople and writeStrings/readStrings each use a count prefix. handle hands
 * the result to ClientPacketHandler.handleTradeState on the client main thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: snapshot of the recipient's trade state.
 * <ul>
 *   <li>incoming and outgoing trade requests.</li>
 *   <li>{@code inSession} = true → live trade with partner and both offers.</li>
 *   <li>msgKey/msgArg → an optional feedback message.</li>
 * </ul>
 */
public class TradeStatePacket {

    /** Display-friendly user tag for lists. */
    public record Person(UUID id, String name) { }

    public final List<Person> incoming;
    public final List<Person> outgoing;

    // Session portion (only meaningful when {@code inSession}).
    public final boolean inSession;
    /**
     * May be null; encode guards it with a presence flag rather than writing it directly.
     */
    public final UUID partner;
    public final String partnerName;
    public final List<String> mine;     // my offered item ids
    public final List<String> theirs;   // their offered item ids
    public final boolean myConfirmed;
    public final boolean theirConfirmed;

    /** Feedback message key and its argument. */
    public final String msgKey;
    public final String msgArg;
    public final boolean ok;

    public TradeStatePacket(List<Person> incoming, List<Person> outgoing,
                            boolean inSession, UUID partner, String partnerName,
                            List<String> mine, List<String> theirs,
                            boolean myConfirmed, boolean theirConfirmed,
                            String msgKey, String msgArg, boolean ok) {
        this.incoming = incoming;
        this.outgoing = outgoing;
        this.inSession = inSession;
        this.partner = partner;
        this.partnerName = partnerName;
        this.mine = mine;
        this.theirs = theirs;
        this.myConfirmed = myConfirmed;
        this.theirConfirmed = theirConfirmed;
        this.msgKey = msgKey;
        this.msgArg = msgArg;
        this.ok = ok;
    }

    /**
     * Writes the list size, then each person's id followed by their name passed to m_130072_ with
     * 64. readPeople must consume exactly this layout, id before name for every entry.
     */
    private static void writePeople(FriendlyByteBuf buf, List<Person> list) {
        buf.m_130130_(list.size());
        for (Person p : list) {
            buf.m_130077_(p.id());
            buf.m_130072_(p.name(), 64);
        }
    }

    private static List<Person> readPeople(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Person> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new Person(buf.m_130259_(), buf.m_130136_(64)));
        }
        return list;
    }

    /**
     * Same count-then-items layout as writePeople, but each entry is a single string handled with
     * 128 on both the write and the read side.
     */
    private static void writeStrings(FriendlyByteBuf buf, List<String> list) {
        buf.m_130130_(list.size());
        for (String s : list) buf.m_130072_(s, 128);
    }

    private static List<String> readStrings(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(buf.m_130136_(128));
        return list;
    }

    public void encode(FriendlyByteBuf buf) {
        writePeople(buf, incoming);
        writePeople(buf, outgoing);
        buf.writeBoolean(inSession);
        // The flag precedes the id so decode can tell whether one follows. For example, with no
        // partner only false is written here, and decode yields null.
        buf.writeBoolean(partner != null);
        if (partner != null) buf.m_130077_(partner);
        // Unlike partner, partnerName has no presence flag and is always written, whether or not a
        // session exists.
        buf.m_130072_(partnerName, 64);
        writeStrings(buf, mine);
        writeStrings(buf, theirs);
        buf.writeBoolean(myConfirmed);
        buf.writeBoolean(theirConfirmed);
        buf.m_130072_(msgKey, 128);
        buf.m_130072_(msgArg, 128);
        buf.writeBoolean(ok);
    }

    public static TradeStatePacket decode(FriendlyByteBuf buf) {
        List<Person> in = readPeople(buf);
        List<Person> out = readPeople(buf);
        boolean inSession = buf.readBoolean();
        // Reads the id only when the preceding flag was true, mirroring the guard in encode.
        UUID partner = buf.readBoolean() ? buf.m_130259_() : null;
        String partnerName = buf.m_130136_(64);
        List<String> mine = readStrings(buf);
        List<String> theirs = readStrings(buf);
        boolean myConf = buf.readBoolean();
        boolean theirConf = buf.readBoolean();
        String key = buf.m_130136_(128);
        String arg = buf.m_130136_(128);
        boolean ok = buf.readBoolean();
        return new TradeStatePacket(in, out, inSession, partner, partnerName,
                mine, theirs, myConf, theirConf, key, arg, ok);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleTradeState(this)));
        ctx.get().setPacketHandled(true);
    }
}
