// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (a growable byte buffer), so this project runs here without the game.
package net.minecraft.network;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf {
    private byte[] data;
    private int reader, writer;

    public FriendlyByteBuf() { this(new byte[64], 0); }

    public FriendlyByteBuf(byte[] bytes) { this(bytes.clone(), bytes.length); }

    private FriendlyByteBuf(byte[] data, int writer) { this.data = data; this.writer = writer; }

    public byte[] toByteArray() { return Arrays.copyOfRange(data, reader, writer); }

    public int readableBytes() { return writer - reader; }

    private void put(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
    }

    private int get() {
        if (reader >= writer) throw new IndexOutOfBoundsException("readerIndex(" + reader + ") + length(1) exceeds writerIndex(" + writer + ")");
        return data[reader++] & 0xFF;
    }

    public FriendlyByteBuf writeByte(int v) { put(v); return this; }

    public byte readByte() { return (byte) get(); }

    public FriendlyByteBuf writeBoolean(boolean v) { put(v ? 1 : 0); return this; }

    public boolean readBoolean() { return get() != 0; }

    public FriendlyByteBuf writeShort(int v) { put(v >> 8); put(v); return this; }

    public short readShort() { return (short) (get() << 8 | get()); }

    public FriendlyByteBuf writeInt(int v) { writeShort(v >> 16); writeShort(v); return this; }

    public int readInt() { return (readShort() & 0xFFFF) << 16 | (readShort() & 0xFFFF); }

    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >> 32)); writeInt((int) v); return this; }

    public long readLong() { return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL); }

    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeBytes(byte[] b) { for (byte x : b) put(x); return this; }

    public byte[] readBytes(int n) {
        if (n > readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes: " + n);
        byte[] b = Arrays.copyOfRange(data, reader, reader + n);
        reader += n;
        return b;
    }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & -128) != 0) {
            put(v & 127 | 128);
            v >>>= 7;
        }
        put(v);
        return this;
    }

    public int m_130242_() {
        int v = 0, shift = 0, b;
        do {
            b = get();
            v |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) != 0);
        return v;
    }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // The game throws Netty's EncoderException here, not a plain RuntimeException.
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        return writeBytes(b);
    }

    public String m_130277_() { return m_130136_(32767); }

    public String m_130136_(int maxLength) {
        int n = m_130242_();
        // Both length checks throw a plain RuntimeException here, where the game throws Netty's
        // DecoderException.
        if (n > maxLength * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        String s = new String(readBytes(n), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf m_130064_(BlockPos pos) { return writeLong(pos.m_121878_()); }

    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }

    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        if (tag == null) return writeByte(0);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.write(tag, new DataOutputStream(bytes));
            return writeBytes(bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    public CompoundTag m_130260_() {
        // The first byte is read straight from the array without checking that it is readable,
        // whereas the game's readByte throws IndexOutOfBoundsException on an empty buffer.
        if (data[reader] == 0) {
            reader++;
            return null;
        }
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data, reader, writer - reader);
            // There is no size limit here, whereas the game reads through an accounter capped at
            // 2,097,152 bytes and wraps any IOException in EncoderException, not
            // UncheckedIOException.
            CompoundTag tag = NbtIo.read(new DataInputStream(in));
            reader = writer - in.available();
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
