// Stand-in for Minecraft 1.20.1's NBT byte, int and long arrays, so this project runs here without the game.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ArrayTag implements Tag {
    private final byte id;
    final long[] values;

    ArrayTag(byte id, long[] values) { this.id = id; this.values = values; }

    @Override
    public byte getId() { return id; }

    static ArrayTag read(byte id, DataInput in) throws IOException {
        long[] v = new long[in.readInt()];
        for (int i = 0; i < v.length; i++) v[i] = id == TAG_BYTE_ARRAY ? in.readByte() : id == TAG_INT_ARRAY ? in.readInt() : in.readLong();
        return new ArrayTag(id, v);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) {
            if (id == TAG_BYTE_ARRAY) out.writeByte((int) v);
            else if (id == TAG_INT_ARRAY) out.writeInt((int) v);
            else out.writeLong(v);
        }
    }

    @Override
    public Tag m_6426_() { return new ArrayTag(id, values.clone()); }

    @Override
    public boolean equals(Object o) { return o instanceof ArrayTag a && a.id == id && Arrays.equals(a.values, values); }

    @Override
    public int hashCode() { return Arrays.hashCode(values) * 31 + id; }

    /**
     * Prints like [1, 2]; the game's string form marks the type, as in [I;1,2].
     */
    @Override
    public String toString() { return Arrays.toString(values); }
}
