// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    // getAsNumber
    public abstract Number m_8103_();

    // getAsDouble
    public double m_7061_() { return m_8103_().doubleValue(); }

    public long getAsLong() { return m_8103_().longValue(); }
    /**
     * A float of -1.5 gives -1 here; Minecraft's float and double tags floor it to -2.
     */
    public int getAsInt() { return m_8103_().intValue(); }
    public short getAsShort() { return m_8103_().shortValue(); }
    public byte getAsByte() { return m_8103_().byteValue(); }
    public float getAsFloat() { return m_8103_().floatValue(); }

    @Override
    public String m_7916_() { return toString(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.getId() == getId() && n.m_8103_().equals(m_8103_());
    }

    @Override
    public int hashCode() { return m_8103_().hashCode() * 31 + getId(); }
}
