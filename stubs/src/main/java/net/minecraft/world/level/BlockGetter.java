// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Reads blocks. */
public interface BlockGetter {
    // getBlockEntity
    BlockEntity m_7702_(BlockPos pos);

    // getBlockState
    BlockState m_8055_(BlockPos pos);

    // getFluidState
    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    // clip: the first block face the ray from -> to meets (shapes and fluids as the context asks)
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        // The miss face points along to minus from here, unlike Minecraft, which takes the
        // direction nearest to from minus to.
        Direction missDir = ClipMath.nearest(dx, dy, dz);
        if (dx == 0 && dy == 0 && dz == 0) {
            return BlockHitResult.miss(to, missDir, BlockPos.m_274446_(to));
        }
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX > 0 ? (x + 1 - from.f_82479_) * tDeltaX : stepX < 0 ? (from.f_82479_ - x) * tDeltaX : Double.MAX_VALUE;
        double tMaxY = stepY > 0 ? (y + 1 - from.f_82480_) * tDeltaY : stepY < 0 ? (from.f_82480_ - y) * tDeltaY : Double.MAX_VALUE;
        double tMaxZ = stepZ > 0 ? (z + 1 - from.f_82481_) * tDeltaZ : stepZ < 0 ? (from.f_82481_ - z) * tDeltaZ : Double.MAX_VALUE;
        CollisionContext cc = ctx.entity() == null ? CollisionContext.empty() : CollisionContext.of(ctx.entity());
        // After 100000 blocks the walk returns a miss, a cap Minecraft's block traversal does not
        // have.
        for (int guard = 0; guard < 100000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = ClipMath.clipBlock(this, ctx, cc, pos, from, to);
            if (hit != null) return hit;
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, missDir, BlockPos.m_274446_(to));
    }

    // getMinBuildHeight
    default int m_141937_() {
        // Fixed overworld bounds here; Minecraft takes them from each level's dimension type.
        return -64;
    }

    // getMaxBuildHeight
    default int m_151558_() {
        return 320;
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }
}
