// Stand-in for Minecraft 1.20.1's ListTag, so this project runs here without the game.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    static ListTag read(DataInput in, int depth) throws IOException {
        ListTag l = new ListTag();
        byte t = in.readByte();
        int n = in.readInt();
        for (int i = 0; i < n; i++) l.add(Tag.read(t, in, depth + 1));
        l.type = t;
        return l;
    }

    @Override
    public byte getId() { return TAG_LIST; }

    public int getElementType() { return type; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public Tag get(int i) { return list.get(i); }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag set(int i, Tag t) { check(t); return list.set(i, t); }

    @Override
    public void add(int i, Tag t) { check(t); list.add(i, t); }

    /**
     * The element type stays as it was when the list becomes empty, whereas the game resets it to
     * 0.
     */
    @Override
    public Tag remove(int i) { return list.remove(i); }

    private void check(Tag t) {
        if (!list.isEmpty() && t.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        type = t.getId();
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * A non-string element gives "" here, whereas the game gives that element's toString().
     */
    public String getString(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.getAsString() : ""; }

    @Override
    public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.m_6426_());
        return l;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() { return list.toString(); }
}
