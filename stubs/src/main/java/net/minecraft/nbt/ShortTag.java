// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * This always makes a new tag, unlike the game's valueOf, which reuses cached tags for small
     * values.
     */
    public static ShortTag of(short value) { return new ShortTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte getId() { return 2; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public ShortTag m_6426_() { return this; }
    @Override public String toString() { return value + "s"; }
}
