// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    /**
     * This always makes a new tag, unlike the game's valueOf, which hands out shared cached
     * instances.
     */
    public static ByteTag of(byte value) { return new ByteTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte getId() { return 1; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
    @Override public ByteTag m_6426_() { return this; }
    @Override public String toString() { return value + "b"; }
}
