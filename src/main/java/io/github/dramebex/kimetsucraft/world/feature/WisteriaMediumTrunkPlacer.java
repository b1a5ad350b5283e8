/*
 * Builds a tree with a two-by-two trunk and branches that leave from its upper half, and returns
 * the points where foliage is attached. The codec reads the three base values handled by m_70305_
 * plus two IntProvider fields. m_213934_ draws from these through the shared RandomSource in this
 * order: four m_226169_ calls under the footprint, four columns of m_226187_ calls, four top
 * attachments, then one attachment per branch tip.
 */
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
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;

public class WisteriaMediumTrunkPlacer extends TrunkPlacer {

    /**
     * On decode, branch_count is bounded to 0..8 and branch_length to 1..12. apply passes the
     * three base values first, so the constructor's parameter order must stay in step with the
     * codec's field order.
     */
    public static final Codec<WisteriaMediumTrunkPlacer> CODEC = RecordCodecBuilder.create(instance ->
            m_70305_(instance)
                    .and(IntProvider.m_146545_(0, 8).fieldOf("branch_count")
                            .forGetter(placer -> placer.branchCount))
                    .and(IntProvider.m_146545_(1, 12).fieldOf("branch_length")
                            .forGetter(placer -> placer.branchLength))
                    .apply(instance, WisteriaMediumTrunkPlacer::new)
    );

    private final IntProvider branchCount;
    private final IntProvider branchLength;

    public WisteriaMediumTrunkPlacer(int baseHeight, int heightRandA, int heightRandB,
                                      IntProvider branchCount, IntProvider branchLength) {
        super(baseHeight, heightRandA, heightRandB);
        this.branchCount = branchCount;
        this.branchLength = branchLength;
    }

    @Override
    protected TrunkPlacerType<?> m_7362_() {
        return ModFeatures.WISTERIA_MEDIUM_TRUNK.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> m_213934_(LevelSimulatedReader level, BiConsumer<BlockPos, BlockState> setter,
                                              RandomSource random, int freeTreeHeight, BlockPos startPos, TreeConfiguration config) {
        // 幹（2x2）の下に土を置く
        m_226169_(level, setter, random, startPos.m_7495_(), config);
        // The other three cells of the footprint get the same call at y offset -1, matching the
        // four trunk columns placed further down.
        m_226169_(level, setter, random, startPos.m_7918_(1, -1, 0), config);
        m_226169_(level, setter, random, startPos.m_7918_(0, -1, 1), config);
        m_226169_(level, setter, random, startPos.m_7918_(1, -1, 1), config);

        List<FoliagePlacer.FoliageAttachment> attachments = new ArrayList<>();

        // メインの幹（2x2）
        int trunkHeight = freeTreeHeight;
        // Each layer y from 0 to freeTreeHeight - 1 fills all four columns, so the trunk is
        // exactly freeTreeHeight tall. The x/z offsets (1,0), (0,1) and (1,1) must match the
        // footprint above.
        for (int y = 0; y < trunkHeight; y++) {
            m_226187_(level, setter, random, startPos.m_6630_(y), config);
            m_226187_(level, setter, random, startPos.m_7918_(1, y, 0), config);
            m_226187_(level, setter, random, startPos.m_7918_(0, y, 1), config);
            m_226187_(level, setter, random, startPos.m_7918_(1, y, 1), config);
        }

        // メインの幹にfoliageアタッチ（4本全て）
        BlockPos trunkTop = startPos.m_6630_(trunkHeight);
        // Every column gets its own attachment at y offset trunkHeight, one past the last trunk
        // layer, with the flag true, unlike the branch attachments.
        attachments.add(new FoliagePlacer.FoliageAttachment(trunkTop, 0, true));
        attachments.add(new FoliagePlacer.FoliageAttachment(trunkTop.m_7918_(1, 0, 0), 0, true));
        attachments.add(new FoliagePlacer.FoliageAttachment(trunkTop.m_7918_(0, 0, 1), 0, true));
        attachments.add(new FoliagePlacer.FoliageAttachment(trunkTop.m_7918_(1, 0, 1), 0, true));

        // 枝
        int actualBranchCount = branchCount.m_214085_(random);
        // A direction is drawn separately for each branch, so two branches may share a side.
        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

        // 枝は幹の上半分から伸びる
        int minBranchHeight = trunkHeight / 2;
        // For a height of 9, minBranchHeight is 4 and the range is 5, so branches start from y
        // offset 4 through 8.
        int branchHeightRange = trunkHeight - minBranchHeight;

        for (int i = 0; i < actualBranchCount; i++) {
            Direction dir = directions[random.m_188503_(directions.length)];
            // Length is drawn before the start height, and this draw order fixes the shape for a
            // given seed. The Math.max(1, ...) below keeps the bound passed to m_188503_ positive
            // when the trunk height is 0.
            int actualLength = branchLength.m_214085_(random);

            // 枝が生える高さをランダムに選択
            int branchStartY = minBranchHeight + random.m_188503_(Math.max(1, branchHeightRange));

            // 枝の開始位置（方向に応じて位置をずらす）
            BlockPos branchStart = getBranchStartPos(startPos, branchStartY, dir, random);

            // The start block itself gets no m_226187_ call, so the first branch block is one step
            // out along dir.
            BlockPos lastLogPos = branchStart;
            for (int j = 1; j <= actualLength; j++) {
                BlockPos logPos = lastLogPos.m_5484_(dir, 1);

                // 3ブロックごとに1段上昇する
                if (j > 1 && j % 3 == 0) {
                    // At steps 3, 6, 9 and 12 the block is shifted by m_7494_ before it is placed.
                    // lastLogPos then becomes that shifted block, so the shift carries into every
                    // later step. A length of 7 therefore shifts twice, at steps 3 and 6.
                    logPos = logPos.m_7494_();
                    lastLogPos = lastLogPos.m_7494_();
                }

                m_226187_(level, setter, random, logPos, config);
                lastLogPos = logPos;
            }

            // 枝の先端 + 1Yにfoliageアタッチ
            BlockPos foliagePos = lastLogPos.m_7494_();
            // The tip attachment sits one m_7494_ step past the last placed block and uses false,
            // unlike the trunk-top ones.
            attachments.add(new FoliagePlacer.FoliageAttachment(foliagePos, 0, false));
        }

        return attachments;
    }

    /**
     * 枝の開始位置を取得（向きに応じた2x2の幹の側面の位置）
     */
    private BlockPos getBranchStartPos(BlockPos startPos, int y, Direction dir, RandomSource random) {
        // 方向に応じて幹の側面の2本からランダムに選ぶ
        return switch (dir) {
            // Picks one of the two columns on the face that dir points at: north uses z 0, south z
            // 1, west x 0 and east x 1. The other coordinate is drawn as 0 or 1.
            case NORTH -> startPos.m_7918_(random.m_188503_(2), y, 0);
            case SOUTH -> startPos.m_7918_(random.m_188503_(2), y, 1);
            case WEST -> startPos.m_7918_(0, y, random.m_188503_(2));
            case EAST -> startPos.m_7918_(1, y, random.m_188503_(2));
            default -> startPos.m_6630_(y);
        };
    }
}
