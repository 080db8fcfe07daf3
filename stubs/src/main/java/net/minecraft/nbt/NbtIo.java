// Stand-in for Minecraft 1.20.1's NbtIo (binary NBT, gzip for .dat files), so this project runs here without the game.
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static CompoundTag m_128937_(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readCompressed(in);
        }
    }

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        // A leading end byte gives an empty compound here, whereas the game throws IOException
        // because the root is not a compound.
        if (id == Tag.TAG_END) return new CompoundTag();
        in.readUTF();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        return CompoundTag.read(in, 0);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }
}
