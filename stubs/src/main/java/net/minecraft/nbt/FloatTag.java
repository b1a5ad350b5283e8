// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /**
     * This always makes a new tag, unlike the game's valueOf, which reuses one shared tag for
     * zero.
     */
    public static FloatTag of(float value) { return new FloatTag(value); }

    @Override public Number m_8103_() { return value; }
    @Override public byte getId() { return 5; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public FloatTag m_6426_() { return this; }
    @Override public String toString() { return value + "f"; }
}
