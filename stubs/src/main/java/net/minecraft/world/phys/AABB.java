// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

/** Axis-aligned box; the constructors order the corners. */
public class AABB {
    public final double f_82288_; // minX
    public final double minY;
    public final double f_82290_; // minZ
    public final double f_82291_; // maxX
    public final double maxY;
    public final double f_82293_; // maxZ

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }

    /** The unit box of a block. */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    // getXsize
    public double m_82362_() { return f_82291_ - f_82288_; }
    // getZsize
    public double m_82385_() { return f_82293_ - f_82290_; }

    // inflate(d)
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }

    // inflate(x, y, z)
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, minY - y, f_82290_ - z, f_82291_ + x, maxY + y, f_82293_ + z);
    }

    // move(x, y, z)
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, minY + y, f_82290_ + z, f_82291_ + x, maxY + y, f_82293_ + z);
    }

    // move(Vec3)
    public AABB m_82383_(Vec3 v) { return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_); }

    // minmax: smallest box holding both
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(minY, o.minY), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(maxY, o.maxY), Math.max(f_82293_, o.f_82293_));
    }

    /** Stretches the box in the direction of the vector (one side moves). */
    public AABB expandTowards(double x, double y, double z) {
        return new AABB(x < 0 ? f_82288_ + x : f_82288_, y < 0 ? minY + y : minY, z < 0 ? f_82290_ + z : f_82290_,
                x > 0 ? f_82291_ + x : f_82291_, y > 0 ? maxY + y : maxY, z > 0 ? f_82293_ + z : f_82293_);
    }

    // getCenter
    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2.0, (minY + maxY) / 2.0, (f_82290_ + f_82293_) / 2.0);
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return f_82288_ < x2 && f_82291_ > x1 && minY < y2 && maxY > y1 && f_82290_ < z2 && f_82293_ > z1;
    }

    public boolean intersects(AABB o) {
        return intersects(o.f_82288_, o.minY, o.f_82290_, o.f_82291_, o.maxY, o.f_82293_);
    }

    public boolean contains(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= minY && y < maxY && z >= f_82290_ && z < f_82293_;
    }

    // contains(Vec3)
    public boolean m_82390_(Vec3 v) { return contains(v.f_82479_, v.f_82480_, v.f_82481_); }

    // clip: first point where the segment from -> to enters the box
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] lo = {f_82288_, minY, f_82290_};
        double[] hi = {f_82291_, maxY, f_82293_};
        double[] p = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        // tMin starts at 0, so a segment that begins inside the box returns its own start point
        // here, while Minecraft's clip reports only a face crossed from outside and gives empty in
        // that case.
        double tMin = 0.0, tMax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (p[i] < lo[i] || p[i] > hi[i]) return Optional.empty();
            } else {
                double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return Optional.empty();
            }
        }
        return Optional.of(new Vec3(p[0] + d[0] * tMin, p[1] + d[1] * tMin, p[2] + d[2] * tMin));
    }

    @Override
    public boolean equals(Object o) {
        // Corners are compared with ==, where Minecraft uses Double.compare, so here 0.0 and -0.0
        // count as equal and a box with a NaN corner never equals itself.
        return o instanceof AABB b && b.f_82288_ == f_82288_ && b.minY == minY && b.f_82290_ == f_82290_
                && b.f_82291_ == f_82291_ && b.maxY == maxY && b.f_82293_ == f_82293_;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(f_82288_, minY, f_82290_, f_82291_, maxY, f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + minY + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + maxY + ", " + f_82293_ + "]";
    }
}
