// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * This always makes a new tag, unlike the game's valueOf, which reuses cached tags for small
     * values.
     */
    public static LongTag of(long value) { return new LongTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte getId() { return 4; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public LongTag m_6426_() { return this; }
    @Override public String toString() { return value + "L"; }
}
