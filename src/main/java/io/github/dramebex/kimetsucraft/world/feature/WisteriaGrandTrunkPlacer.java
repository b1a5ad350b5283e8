package io.github.dramebex.kimetsucraft.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer.FoliageAttachment;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;

/**
 * Trunk placer for Wisteria trees - creates a distinctive wide trunk
 * with a characteristic small top and thick spreading branches
 */
public class WisteriaGrandTrunkPlacer extends TrunkPlacer {
    public static final Codec<WisteriaGrandTrunkPlacer> CODEC = RecordCodecBuilder.create(instance ->
            m_70305_(instance)
                    .and(IntProvider.m_146545_(0, 6).fieldOf("thick_branch_count").forGetter(p -> p.thickBranchCount))
                    .and(IntProvider.m_146545_(0, 10).fieldOf("thin_branch_count").forGetter(p -> p.thinBranchCount))
                    .and(IntProvider.m_146545_(1, 8).fieldOf("thick_branch_length").forGetter(p -> p.thickBranchLength))
                    .and(IntProvider.m_146545_(1, 12).fieldOf("thin_branch_length").forGetter(p -> p.thinBranchLength))
                    .apply(instance, WisteriaGrandTrunkPlacer::new)
    );

    private final IntProvider thickBranchCount; // Number of thick 2 block wide branches
    private final IntProvider thinBranchCount; // Number of thin 1 block branches
    private final IntProvider thickBranchLength; // Length of thick branches
    private final IntProvider thinBranchLength; // Length of thin branches

    public WisteriaGrandTrunkPlacer(int baseHeight, int heightRandA, int heightRandB,
                                     IntProvider thickBranchCount, IntProvider thinBranchCount,
                                     IntProvider thickBranchLength, IntProvider thinBranchLength) {
        super(baseHeight, heightRandA, heightRandB);
        this.thickBranchCount = thickBranchCount;
        this.thinBranchCount = thinBranchCount;
        this.thickBranchLength = thickBranchLength;
        this.thinBranchLength = thinBranchLength;
    }

    @Override
    protected TrunkPlacerType<?> m_7362_() {
        return ModFeatures.WISTERIA_GRAND_TRUNK.get();
    }

    @Override
    public List<FoliageAttachment> m_213934_(LevelSimulatedReader level, BiConsumer<BlockPos, BlockState> blockSetter,
                                               RandomSource random, int freeTreeHeight, BlockPos pos, TreeConfiguration config) {
        // Place dirt under the 3x3 trunk base
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                this.m_226169_(level, blockSetter, random, pos.m_7918_(x, -1, z), config);
            }
        }

        // Order is the three top attachments, then one per thick branch, then one per thin branch,
        // so the list holds 3 + thickCount + thinCount entries.
        List<FoliageAttachment> foliageAttachments = new ArrayList<>();

        int trunkHeight = freeTreeHeight;
        // Integer division splits the height into thirds, e.g. trunkHeight 9 gives
        // lowerTrunkHeight 3 and midTrunkHeight 6, so rows 0-2 are 3x3, rows 3-5 are 2x2 and rows
        // 6-8 are single. With trunkHeight 2 the wide section has no rows.
        int lowerTrunkHeight = trunkHeight / 3; // First third is wide
        int midTrunkHeight = trunkHeight * 2 / 3; // Second third slightly narrower

        // Lower trunk - wide (3x3 footprint)
        for (int y = 0; y < lowerTrunkHeight; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    this.m_226187_(level, blockSetter, random, pos.m_7918_(x, y, z), config);
                }
            }
        }

        // Middle trunk - narrower (2x2 footprint)
        for (int y = lowerTrunkHeight; y < midTrunkHeight; y++) {
            this.m_226187_(level, blockSetter, random, pos.m_7918_(0, y, 0), config);
            this.m_226187_(level, blockSetter, random, pos.m_7918_(1, y, 0), config);
            this.m_226187_(level, blockSetter, random, pos.m_7918_(0, y, 1), config);
            this.m_226187_(level, blockSetter, random, pos.m_7918_(1, y, 1), config);
        }

        // Upper trunk - single block
        for (int y = midTrunkHeight; y < trunkHeight; y++) {
            this.m_226187_(level, blockSetter, random, pos.m_6630_(y), config);
        }

        // Wild roots at the base
        Direction[] horizontalDirections = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        int rootCount = 2 + random.m_188503_(3); // 2-4 roots

        for (int i = 0; i < rootCount; i++) {
            Direction rootDir = horizontalDirections[random.m_188503_(horizontalDirections.length)];
            BlockPos rootPos = pos.m_5484_(rootDir, 2); // Start 2 blocks out

            // Root can angle sideways
            if (random.m_188499_()) {
                Direction sideDir = rootDir.m_122427_();
                rootPos = rootPos.m_5484_(sideDir, random.m_188503_(2) - 1);
            }

            this.m_226187_(level, blockSetter, random, rootPos, config);
            if (random.m_188499_()) {
                this.m_226187_(level, blockSetter, random, rootPos.m_5484_(rootDir, 1), config);
            }
        }

        // Top foliage attachments - multiple attachment points for better coverage
        BlockPos topPos = pos.m_6630_(trunkHeight);
        foliageAttachments.add(new FoliageAttachment(topPos, 0, false));
        // These sit 2 and 4 rows below the top position, so a short trunk puts them in or under
        // the lower sections.
        foliageAttachments.add(new FoliageAttachment(pos.m_6630_(trunkHeight - 2), 0, false));
        foliageAttachments.add(new FoliageAttachment(pos.m_6630_(trunkHeight - 4), 0, false));

        // Create thick branches (2 blocks wide)
        int thickCount = this.thickBranchCount.m_214085_(random);
        for (int i = 0; i < thickCount; i++) {
            Direction branchDir = horizontalDirections[random.m_188503_(horizontalDirections.length)];
            int branchLength = this.thickBranchLength.m_214085_(random);

            // Start branch at random height in lower-middle section
            int startHeight = lowerTrunkHeight + random.m_188503_(Math.max(1, midTrunkHeight - lowerTrunkHeight));
            BlockPos startPos = pos.m_6630_(startHeight);

            // Adjust lateral offset based on direction for 2-wide branches
            if (branchDir == Direction.NORTH || branchDir == Direction.SOUTH) {
                // For N-S branches, start from east or west edge
                startPos = startPos.m_7918_(random.m_188503_(2), 0, branchDir == Direction.SOUTH ? 1 : 0);
            } else {
                // For E-W branches, start from north or south edge
                startPos = startPos.m_7918_(branchDir == Direction.EAST ? 1 : 0, 0, random.m_188503_(2));
            }

            BlockPos branchPos = startPos;

            // Create 2-block wide branch
            for (int j = 1; j <= branchLength; j++) {
                BlockPos logPos = branchPos.m_5484_(branchDir, 1);

                // Place logs to create 2-block wide branch (perpendicular to branch direction)
                this.m_226187_(level, blockSetter, random, logPos, config);
                Direction perpendicular = branchDir.m_122427_();
                this.m_226187_(level, blockSetter, random, logPos.m_5484_(perpendicular, 1), config);

                // Rise after every second step to create diagonal growth
                if (j > 1 && j % 2 == 0) {
                    logPos = logPos.m_7494_();
                    branchPos = branchPos.m_7494_();
                }

                // This overwrites the branchPos change made above, so only the logPos offset
                // carries forward.
                branchPos = logPos;
            }

            foliageAttachments.add(new FoliageAttachment(branchPos.m_7494_(), 0, false));
        }

        // Create thin branches (1 block wide)
        int thinCount = this.thinBranchCount.m_214085_(random);
        for (int i = 0; i < thinCount; i++) {
            Direction branchDir = horizontalDirections[random.m_188503_(horizontalDirections.length)];
            int branchLength = this.thinBranchLength.m_214085_(random);

            // Start branch at random height in middle-upper section
            int startHeight = midTrunkHeight + random.m_188503_(Math.max(1, trunkHeight - midTrunkHeight));
            BlockPos currentPos = pos.m_6630_(startHeight);

            // Create 1-block wide branch with moderate diagonal growth
            for (int j = 1; j <= branchLength; j++) {
                BlockPos logPos = currentPos.m_5484_(branchDir, 1);

                // Rise every 3 blocks for moderate diagonal effect
                if (j > 1 && j % 3 == 0) {
                    logPos = logPos.m_7494_();
                    currentPos = currentPos.m_7494_();
                }

                this.m_226187_(level, blockSetter, random, logPos, config);
                currentPos = logPos;
            }

            foliageAttachments.add(new FoliageAttachment(currentPos.m_7494_(), 0, false));
        }

        return foliageAttachments;
    }
}
