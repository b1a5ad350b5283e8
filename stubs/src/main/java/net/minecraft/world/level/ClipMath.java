// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Ray against the shapes of one block (used by BlockGetter.clip). */
final class ClipMath {
    private ClipMath() {
    }

    static BlockHitResult clipBlock(BlockGetter level, ClipContext ctx, CollisionContext cc, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = level.m_8055_(pos);
        VoxelShape shape = switch (ctx.block()) {
            case COLLIDER -> state.getCollisionShape(level, pos, cc);
            default -> state.getShape(level, pos, cc);
        };
        BlockHitResult best = clipShape(shape, pos, from, to);
        FluidState fluid = state.m_60819_();
        boolean fluidCounts = switch (ctx.fluid()) {
            case NONE -> false;
            case SOURCE_ONLY -> fluid.isSource();
            case ANY -> !fluid.m_76178_();
            case WATER -> fluid.m_205070_(FluidTags.f_13131_);
        };
        if (fluidCounts) {
            // Any fluid that counts is hit as a full block here, unlike Minecraft, which uses the
            // fluid's own height shape.
            BlockHitResult f = clipShape(Shapes.block(), pos, from, to);
            if (f != null && (best == null || f.m_82450_().m_82557_(from) < best.m_82450_().m_82557_(from))) best = f;
        }
        return best;
    }

    /** Nearest hit of the segment with the shape's boxes placed at pos, or null. */
    static BlockHitResult clipShape(VoxelShape shape, BlockPos pos, Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double bestT = Double.MAX_VALUE;
        Direction bestFace = null;
        boolean inside = false;
        for (double[] b : shape.boxes()) {
            double minX = pos.m_123341_() + b[0], minY = pos.m_123342_() + b[1], minZ = pos.m_123343_() + b[2];
            double maxX = pos.m_123341_() + b[3], maxY = pos.m_123342_() + b[4], maxZ = pos.m_123343_() + b[5];
            // Only a start strictly inside a box counts as inside, with the hit at from, unlike
            // Minecraft, which tests and reports a point 0.001 of the way along the ray.
            if (from.f_82479_ > minX && from.f_82479_ < maxX && from.f_82480_ > minY && from.f_82480_ < maxY
                    && from.f_82481_ > minZ && from.f_82481_ < maxZ) {
                if (0.0 < bestT || !inside) {
                    bestT = 0.0;
                    bestFace = nearest(-dx, -dy, -dz);
                    inside = true;
                }
                continue;
            }
            double tEnter = 0.0, tExit = 1.0;
            Direction face = null;
            double[][] slabs = {{from.f_82479_, dx, minX, maxX}, {from.f_82480_, dy, minY, maxY}, {from.f_82481_, dz, minZ, maxZ}};
            boolean miss = false;
            for (int axis = 0; axis < 3 && !miss; axis++) {
                double o = slabs[axis][0], d = slabs[axis][1], lo = slabs[axis][2], hi = slabs[axis][3];
                if (d == 0) {
                    if (o < lo || o > hi) miss = true;
                    continue;
                }
                double t1 = (lo - o) / d, t2 = (hi - o) / d;
                Direction f1 = faceOf(axis, d > 0);
                if (t1 > t2) {
                    double t = t1;
                    t1 = t2;
                    t2 = t;
                }
                if (t1 > tEnter) {
                    tEnter = t1;
                    face = f1;
                }
                tExit = Math.min(tExit, t2);
                if (tEnter > tExit) miss = true;
            }
            // A box first met at t = 0, such as from a start on its face, leaves face null and is
            // skipped here, though Minecraft reports that hit.
            if (miss || face == null) continue;
            if (tEnter < bestT) {
                bestT = tEnter;
                bestFace = face;
                inside = false;
            }
        }
        if (bestFace == null) return null;
        Vec3 at = new Vec3(from.f_82479_ + dx * bestT, from.f_82480_ + dy * bestT, from.f_82481_ + dz * bestT);
        return new BlockHitResult(at, bestFace, pos, inside);
    }

    /** The direction closest to the vector (UP when zero). */
    static Direction nearest(double x, double y, double z) {
        Direction best = Direction.UP;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            double dot = d.stepX() * x + d.stepY() * y + d.stepZ() * z;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** The face a ray moving along axis (positive or negative) enters through. */
    private static Direction faceOf(int axis, boolean positive) {
        return switch (axis) {
            case 0 -> positive ? Direction.WEST : Direction.EAST;
            case 1 -> positive ? Direction.DOWN : Direction.UP;
            default -> positive ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
