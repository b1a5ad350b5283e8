// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * This always makes a new tag, unlike the game's valueOf, which reuses cached tags for small
     * values.
     */
    public static IntTag of(int value) { return new IntTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte getId() { return 3; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public IntTag m_6426_() { return this; }
    @Override public String toString() { return String.valueOf(value); }
}
