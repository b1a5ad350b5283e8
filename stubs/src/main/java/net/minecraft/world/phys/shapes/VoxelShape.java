// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;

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

    private static int index(Direction.Axis axis) {
        return axis == Direction.Axis.X ? 0 : axis == Direction.Axis.Y ? 1 : 2;
    }

    // max(axis)
    public double m_83297_(Direction.Axis axis) {
        return maxOf(index(axis));
    }

}
