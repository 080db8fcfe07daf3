// Stand-in for Minecraft 1.20.1's CompoundTag, so this project runs here without the game.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order for write and toString; the game's map has no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    static CompoundTag read(DataInput in, int depth) throws IOException {
        CompoundTag c = new CompoundTag();
        byte t;
        while ((t = in.readByte()) != TAG_END) {
            String key = in.readUTF();
            c.tags.put(key, Tag.read(t, in, depth + 1));
        }
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public Set<String> m_128431_() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    @Nullable
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    private void num(String key, int id, Number v) { tags.put(key, new NumericTag((byte) id, v)); }

    public void m_128344_(String key, byte v) { num(key, TAG_BYTE, v); }

    public void m_128405_(String key, int v) { num(key, TAG_INT, v); }

    public void m_128356_(String key, long v) { num(key, TAG_LONG, v); }

    public void m_128350_(String key, float v) { num(key, TAG_FLOAT, v); }

    public void putDouble(String key, double v) { num(key, TAG_DOUBLE, v); }

    public void m_128379_(String key, boolean v) { num(key, TAG_BYTE, (byte) (v ? 1 : 0)); }

    public void m_128359_(String key, String v) { tags.put(key, StringTag.valueOf(v)); }

    public void m_128385_(String key, int[] v) {
        long[] l = new long[v.length];
        for (int i = 0; i < v.length; i++) l[i] = v[i];
        tags.put(key, new ArrayTag((byte) TAG_INT_ARRAY, l));
    }

    /**
     * Stores a copy; the game keeps the caller's array, so its later edits show in the tag.
     */
    public void m_128388_(String key, long[] v) { tags.put(key, new ArrayTag((byte) TAG_LONG_ARRAY, v.clone())); }

    public void m_128362_(String key, UUID id) {
        m_128385_(key, new int[] { (int) (id.getMostSignificantBits() >> 32), (int) id.getMostSignificantBits(),
                (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits() });
    }

    public boolean m_128403_(String key) { return tags.get(key) instanceof ArrayTag a && a.getId() == TAG_INT_ARRAY && a.values.length == 4; }

    public UUID m_128342_(String key) {
        // Missing key gives NullPointerException, another tag type ClassCastException; the game
        // throws IllegalArgumentException for both.
        long[] v = ((ArrayTag) tags.get(key)).values;
        return new UUID(v[0] << 32 | (v[1] & 0xFFFFFFFFL), v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        int t = getTagType(key);
        return t == type || type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE;
    }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0; }

    public byte getByte(String key) { return number(key).byteValue(); }

    public int m_128451_(String key) { return number(key).intValue(); }

    public long m_128454_(String key) { return number(key).longValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public boolean m_128471_(String key) { return getByte(key) != 0; }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    public long[] m_128467_(String key) {
        // A copy, so edits miss the tag; the game returns the tag's own array.
        return tags.get(key) instanceof ArrayTag a && a.getId() == TAG_LONG_ARRAY ? a.values.clone() : new long[0];
    }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    public void m_128473_(String key) { tags.remove(key); }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag oc && tags.get(k) instanceof CompoundTag mine) mine.merge(oc);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys come unsorted and unquoted; the game sorts them and quotes any with characters
        // outside letters, digits and ._+-.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
