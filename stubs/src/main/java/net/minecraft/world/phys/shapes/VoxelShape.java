// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A block's shape: a list of boxes in block-local coordinates (0..1 for a full block). */
public class VoxelShape {
    /** Each box as {minX, minY, minZ, maxX, maxY, maxZ}. */
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    // isEmpty
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public List<double[]> boxes() {
        return boxes;
    }

    /** True when the shape covers the whole unit cube. */
    public boolean isFullBlock() {
        for (double[] b : boxes) {
            if (b[0] <= 0 && b[1] <= 0 && b[2] <= 0 && b[3] >= 1 && b[4] >= 1 && b[5] >= 1) return true;
        }
        return false;
    }

    /** Highest coordinate along axis index 0=x, 1=y, 2=z; -Infinity when empty. */
    public double maxOf(int axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (double[] b : boxes) m = Math.max(m, b[3 + axis]);
        return m;
    }

    /** Lowest coordinate along axis index 0=x, 1=y, 2=z; +Infinity when empty. */
    public double minOf(int axis) {
        double m = Double.POSITIVE_INFINITY;
        for (double[] b : boxes) m = Math.min(m, b[axis]);
        return m;
    }

    private static int index(Direction.Axis axis) {
        return axis == Direction.Axis.X ? 0 : axis == Direction.Axis.Y ? 1 : 2;
    }

    // max(axis)
    public double m_83297_(Direction.Axis axis) {
        return maxOf(index(axis));
    }

    // min(axis)
    public double m_83288_(Direction.Axis axis) {
        return minOf(index(axis));
    }

    // move
    public VoxelShape m_83216_(double dx, double dy, double dz) {
        List<double[]> moved = new ArrayList<>();
        for (double[] b : boxes) {
            moved.add(new double[]{b[0] + dx, b[1] + dy, b[2] + dz, b[3] + dx, b[4] + dy, b[5] + dz});
        }
        return new VoxelShape(moved);
    }

    // toAabbs
    public List<AABB> m_83299_() {
        List<AABB> out = new ArrayList<>();
        for (double[] b : boxes) out.add(new AABB(b[0], b[1], b[2], b[3], b[4], b[5]));
        return out;
    }

    // bounds
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(minOf(0), minOf(1), minOf(2), maxOf(0), maxOf(1), maxOf(2));
    }
}
