// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    // valueOf
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

    /**
     * This always makes a new tag, unlike the game's valueOf, which reuses one shared tag for
     * zero.
     */
    public static DoubleTag of(double value) { return new DoubleTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte getId() { return 6; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public String toString() { return value + "d"; }
}
