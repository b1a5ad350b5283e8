/*
 * Stamps a parsed schematic into the world around an origin, centring it on the schematic's X/Z
 * centre and optionally turning it in quarter steps about the vertical axis. place walks the
 * schematic entries, shifts each so the centre lands on the origin, and rotates the offset with
 * rotateXZ. For odd quarter turns it also swaps log axes with rotateBlockState, then writes the
 * block only where canReplace accepts what is already there. The class holds no state between
 * calls and reads the level directly each time.
 */
package io.github.dramebex.kimetsucraft.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SchematicTreePlacer {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchematicTreePlacer.class);

    /**
     * Only static helpers live here, so the private constructor blocks instantiation.
     */
    private SchematicTreePlacer() {}

    /**
     * Places a parsed schematic at the given origin position.
     *
     * @param level World accessor
     * @param origin Position where the tree base (Y=0, X/Z center) will be placed
     * @param schem The parsed schematic to place
     * @param variant Variant (unused)
     * @param rotation Rotation: 0=0°, 1=90°, 2=180°, 3=270°
     * @return Number of blocks placed
     */
    public static int place(LevelAccessor level, BlockPos origin, ParsedSchematic schem,
                            WisteriaTreeGenerator.Variant variant, int rotation) {
        int placed = 0;
        int cx = schem.getCenterX();
        int cz = schem.getCenterZ();

        for (ParsedSchematic.Entry entry : schem.getBlocks()) {
            BlockPos relPos = entry.relativePos();
            BlockState state = entry.state();

            // Offset relative to center X/Z
            int rx = relPos.m_123341_() - cx;
            // Example: with centre X 3, an entry at X 5 gives rx 2, so before rotation it lands
            // two blocks along +X from the origin.
            int rz = relPos.m_123343_() - cz;

            // Apply Y rotation
            int[] rotated = rotateXZ(rx, rz, rotation);
            // Y is not shifted, so schematic layer 0 sits at the origin's own height.
            BlockPos worldPos = origin.m_7918_(rotated[0], relPos.m_123342_(), rotated[1]);

            // Rotate block state axis if needed
            BlockState rotatedState = rotateBlockState(state, rotation);

            if (canReplace(level, worldPos)) {
                // Flag 2 sends the change to clients without triggering neighbour block updates.
                level.m_7731_(worldPos, rotatedState, 2);
                // Only blocks actually written are counted; entries skipped by canReplace are not.
                placed++;
            }
        }

        return placed;
    }

    private static int[] rotateXZ(int x, int z, int rotation) {
        // Rotation 5 acts like 1, while a negative rotation yields a negative remainder and falls
        // to the default, leaving the offset unrotated. Example for case 1: offset (2, 1) becomes
        // (-1, 2).
        return switch (rotation % 4) {
            case 0 -> new int[]{x, z};
            case 1 -> new int[]{-z, x};
            case 2 -> new int[]{-x, -z};
            case 3 -> new int[]{z, -x};
            default -> new int[]{x, z};
        };
    }

    private static BlockState rotateBlockState(BlockState state, int rotation) {
        // 0 and 180 degree turns leave a log's axis unchanged, so only odd quarter turns need the
        // swap.
        if (rotation % 2 == 0) return state;

        // Only states carrying the pillar axis property are adjusted; any other state passes
        // through unchanged.
        if (state.m_61138_(RotatedPillarBlock.f_55923_)) {
            Direction.Axis axis = state.m_61143_(RotatedPillarBlock.f_55923_);
            Direction.Axis newAxis = switch (axis) {
                case X -> Direction.Axis.Z;
                case Z -> Direction.Axis.X;
                case Y -> Direction.Axis.Y;
            };
            return state.m_61124_(RotatedPillarBlock.f_55923_, newAxis);
        }

        return state;
    }

    /**
     * Accepts air, two specific blocks and blocks in any of three tags; for anything else the
     * schematic entry is skipped and the existing block stays.
     */
    private static boolean canReplace(LevelAccessor level, BlockPos pos) {
        BlockState existing = level.m_8055_(pos);
        if (existing.m_60795_()) return true;
        if (existing.m_60713_(Blocks.f_49990_)) return true;
        if (existing.m_60713_(Blocks.f_50125_)) return true;
        if (existing.m_204336_(BlockTags.f_13035_) || existing.m_204336_(BlockTags.f_13041_) || existing.m_204336_(BlockTags.f_278411_)) return true;
        return false;
    }
}
