// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Binary NBT: a named root compound, gzipped in files. */
public class NbtIo {
    private NbtIo() {}

    // readCompressed
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        // Minecraft's readCompressed closes this stream when done; this stub leaves it open.
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        return read(data);
    }

    /** Root: type byte, empty name, compound payload. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        // An end-tag root gives an empty compound here; Minecraft reads it as an end tag and
        // throws the root-must-be-compound IOException.
        if (type == Tag.TAG_END) return new CompoundTag();
        in.readUTF();
        Tag root = readPayload(type, in, 0);
        if (root instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    public static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        // Minecraft throws a RuntimeException, not an IOException, past this depth.
        if (depth > 512) throw new IOException("NBT tag too deep");
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.of(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.of(in.readShort());
            case Tag.TAG_INT: return IntTag.of(in.readInt());
            case Tag.TAG_LONG: return LongTag.of(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.of(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_LIST: {
                byte elem = in.readByte();
                int n = length(in);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(elem, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.m_128365_(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > 64 * 1024 * 1024) throw new IOException("Bad NBT length " + n);
        return n;
    }
}
