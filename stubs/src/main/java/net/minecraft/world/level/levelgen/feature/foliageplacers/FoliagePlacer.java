// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import com.mojang.datafixers.Products;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/** Places a tree's leaves around its attachment points (plain world generation). */
public abstract class FoliagePlacer {
    protected final IntProvider radius;
    protected final IntProvider offset;

    public FoliagePlacer(IntProvider radius, IntProvider offset) {
        this.radius = radius;
        this.offset = offset;
    }

    // foliagePlacerParts
    protected static <P extends FoliagePlacer> Products.P2<RecordCodecBuilder.Mu<P>, IntProvider, IntProvider> m_68573_(
            RecordCodecBuilder.Instance<P> instance) {
        return instance.group(
                IntProvider.m_146545_(0, 16).fieldOf("radius").forGetter(p -> p.radius),
                IntProvider.m_146545_(0, 16).fieldOf("offset").forGetter(p -> p.offset));
    }

    // type
    protected abstract FoliagePlacerType<?> m_5897_();

    // createFoliage
    protected abstract void m_213633_(LevelSimulatedReader level, FoliageSetter blockSetter, RandomSource random,
            TreeConfiguration config, int maxFreeTreeHeight, FoliageAttachment attachment, int foliageHeight,
            int foliageRadius, int offset);

    // foliageHeight
    public abstract int m_214116_(RandomSource random, int height, TreeConfiguration config);

    // shouldSkipLocation
    protected abstract boolean m_214203_(RandomSource random, int localX, int localY, int localZ, int range,
            boolean large);

    // placeLeavesRow: a square of leaves at y (relative), skipping what shouldSkipLocation says
    protected void m_225628_(LevelSimulatedReader level, FoliageSetter blockSetter, RandomSource random,
            TreeConfiguration config, BlockPos center, int range, int localY, boolean large) {
        int extra = large ? 1 : 0;
        for (int dx = -range; dx <= range + extra; dx++) {
            for (int dz = -range; dz <= range + extra; dz++) {
                // Plain absolute offsets are passed even for a large trunk, where Minecraft
                // measures each offset from the nearer of the two centre columns before asking.
                if (m_214203_(random, Math.abs(dx), localY, Math.abs(dz), range, large)) continue;
                BlockPos p = center.m_7918_(dx, localY, dz);
                // Minecraft asks the tree's own placement rule, takes the leaf state from the
                // foliage provider and waterlogs leaves set into water; this stub takes air or any
                // replaceable state and sets the fixed foliage state.
                if (level.isStateAtPosition(p, s -> s.m_60795_() || s.m_247087_())) {
                    blockSetter.set(p, config.foliageState);
                }
            }
        }
    }

    /** Where leaves go: the trunk top (or a branch end), a radius change and whether the trunk is 2x2. */
    public static final class FoliageAttachment {
        private final BlockPos pos;
        private final int radiusOffset;
        private final boolean doubleTrunk;

        public FoliageAttachment(BlockPos pos, int radiusOffset, boolean doubleTrunk) {
            this.pos = pos;
            this.radiusOffset = radiusOffset;
            this.doubleTrunk = doubleTrunk;
        }

        // pos
        public BlockPos m_161451_() {
            return pos;
        }

        // doubleTrunk
        public boolean m_68590_() {
            return doubleTrunk;
        }
    }

    /** Receives the leaves placed. */
    public interface FoliageSetter {
        void set(BlockPos pos, BlockState state);

    }
}
