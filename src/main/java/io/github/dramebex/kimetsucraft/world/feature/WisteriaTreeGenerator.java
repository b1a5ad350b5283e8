/*
 * Grows a tree at an origin in a server level in three passes: a vertical log column, a flattened
 * dome of leaves resting on top of it, and a ring of vine columns hanging below the dome's base.
 * Sizes are drawn from the level's random source on every generate call, with larger ranges when
 * design is 4 or 5. Each block is written only where canReplace finds air or a replaceable block,
 * and generate returns how many were written.
 */
package io.github.dramebex.kimetsucraft.world.feature;

import io.github.dramebex.kimetsucraft.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a Wisteria Tree: a vertical wisteria log trunk, a wisteria leaves
 * canopy on top, and wisteria vines hanging from the canopy's outer area.
 * Designs 4 and above produce a larger tree.
 */
public class WisteriaTreeGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(WisteriaTreeGenerator.class);

    private final ServerLevel level;
    private final BlockPos origin;
    private final Variant variant;
    private final int design;

    public enum Variant { NORMAL }

    public WisteriaTreeGenerator(ServerLevel level, BlockPos origin, Variant variant, int design) {
        this.level = level;
        this.origin = origin;
        this.variant = variant;
        // Clamps design into 1..5, so 0 becomes 1 and 9 becomes 5.
        this.design = Math.max(1, Math.min(design, 5));
    }

    /**
     * Generate the entire wisteria tree structure.
     * @return Number of blocks placed
     */
    public int generate() {
        int placed = 0;
        boolean isGrand = design >= 4;

        // Tree dimensions
        int trunkHeight = isGrand ? 8 + level.m_213780_().m_188503_(4) : 4 + level.m_213780_().m_188503_(3);
        int canopyRadius = isGrand ? 5 + level.m_213780_().m_188503_(2) : 3 + level.m_213780_().m_188503_(2);
        // For non-grand trees the bound 1 always draws 0, so canopy height is fixed at 2.
        int canopyHeight = isGrand ? 3 + level.m_213780_().m_188503_(2) : 2 + level.m_213780_().m_188503_(1);
        int hangingLength = isGrand ? 4 + level.m_213780_().m_188503_(3) : 2 + level.m_213780_().m_188503_(2);

        // The log is forced to the vertical axis so the trunk column reads as upright.
        BlockState logState = ModBlocks.WISTERIA_LOG.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
        BlockState leavesState = ModBlocks.WISTERIA_LEAVES.get().m_49966_();
        BlockState hangingState = ModBlocks.WISTERIA_VINE.get().m_49966_();

        // 1. Place trunk (vertical log column)
        for (int y = 0; y < trunkHeight; y++) {
            BlockPos pos = origin.m_6630_(y);
            if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_247087_()) {
                // Flag 3 both notifies neighbours and sends the change to clients.
                level.m_7731_(pos, logState, 3);
                placed++;
            }
        }

        // 2. Place canopy (leaves at top)
        BlockPos canopyCenter = origin.m_6630_(trunkHeight);
        for (int dx = -canopyRadius; dx <= canopyRadius; dx++) {
            for (int dz = -canopyRadius; dz <= canopyRadius; dz++) {
                for (int dy = 0; dy < canopyHeight; dy++) {
                    // Doubling dy squared flattens the dome. With radius 3, (3, 1, 0) gives
                    // sqrt(11) ≈ 3.32 and is kept, while (3, 2, 0) gives sqrt(17) ≈ 4.12 and is
                    // dropped.
                    double dist = Math.sqrt(dx * dx + dz * dz + dy * dy * 2.0);
                    if (dist <= canopyRadius + 0.5) {
                        BlockPos pos = canopyCenter.m_7918_(dx, dy, dz);
                        if (canReplace(pos)) {
                            level.m_7731_(pos, leavesState, 3);
                            placed++;
                        }
                    }
                }
            }
        }

        // 3. Hanging vines (from outer canopy edges)
        for (int dx = -canopyRadius; dx <= canopyRadius; dx++) {
            for (int dz = -canopyRadius; dz <= canopyRadius; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Only the outer ring hangs vines. With radius 5, columns between distance 2 and 5
                // qualify, so (1, 1) at 1.41 is skipped and the area around the trunk stays clear.
                if (dist >= canopyRadius * 0.4 && dist <= canopyRadius) {
                    // Each column draws its own length in 1..hangingLength.
                    int thisHang = 1 + level.m_213780_().m_188503_(hangingLength);
                    // Vines start one block below the canopy base and go down. A blocked cell is
                    // skipped, but lower cells are still tried, so a column can have gaps.
                    for (int dy = -1; dy >= -thisHang; dy--) {
                        BlockPos pos = canopyCenter.m_7918_(dx, dy, dz);
                        if (canReplace(pos)) {
                            level.m_7731_(pos, hangingState, 3);
                            placed++;
                        }
                    }
                }
            }
        }

        return placed;
    }

    private boolean canReplace(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_247087_();
    }
}
