// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** Block position; immutable except for MutableBlockPos. */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    // containing(x, y, z): the block holding that point
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // containing(position)
    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }

    // asLong: x 26 bits, z 26 bits, y 12 bits
    public long m_121878_() {
        long mask = (1L << XZ_BITS) - 1;
        return ((m_123341_() & mask) << (XZ_BITS + Y_BITS)) | ((m_123343_() & mask) << Y_BITS)
                | (m_123342_() & ((1L << Y_BITS) - 1));
    }

    public static BlockPos fromLong(long packed) {
        int x = (int) (packed << 0 >> (XZ_BITS + Y_BITS));
        int z = (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    // offset
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? m_7949_() : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    // above
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    // above(n)
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    // below
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    // below(n)
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }

    // relative(direction)
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }

    // relative(direction, n)
    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.stepX() * n, d.stepY() * n, d.stepZ() * n);
    }

    // immutable
    public BlockPos m_7949_() { return this; }

    // mutable
    public MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); }

    /** Position that can be moved in place; the offset methods still answer new immutable positions. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        // set(x, y, z)
        public MutableBlockPos m_122178_(int x, int y, int z) {
            setXyz(x, y, z);
            return this;
        }

        public MutableBlockPos setY(int y) {
            setXyz(m_123341_(), y, m_123343_());
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() { return new BlockPos(this); }
    }
}
