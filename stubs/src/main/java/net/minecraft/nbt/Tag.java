// Stand-in for Minecraft 1.20.1's NBT Tag, so this project runs here without the game.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11,
            TAG_LONG_ARRAY = 12, TAG_ANY_NUMERIC = 99;

    byte getId();

    void write(DataOutput out) throws IOException;

    Tag m_6426_();

    default String getAsString() { return toString(); }

    static Tag read(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        return switch (id) {
            case TAG_BYTE, TAG_SHORT, TAG_INT, TAG_LONG, TAG_FLOAT, TAG_DOUBLE -> NumericTag.read(id, in);
            case TAG_BYTE_ARRAY, TAG_INT_ARRAY, TAG_LONG_ARRAY -> ArrayTag.read(id, in);
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.read(in, depth);
            case TAG_COMPOUND -> CompoundTag.read(in, depth);
            // An end tag id (0) also throws here, while the game reads it as its end tag.
            default -> throw new IOException("Invalid tag id: " + id);
        };
    }
}
