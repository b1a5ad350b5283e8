/*
 * Builds a tree with a single-column trunk and up to four branches, each leaving in a different
 * side direction and stepping by m_7494_ at random points along the way. m_213934_ calls m_226169_
 * once under the base, places freeTreeHeight trunk blocks and adds one attachment at the top. It
 * then shuffles the four directions and grows one branch for each leading entry, adding an
 * attachment at each tip. All randomness comes from the passed RandomSource in a fixed order, so
 * the same seed gives the same tree.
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

public class WisteriaTrunkPlacer extends TrunkPlacer {

    /**
     * On decode, branch_count is bounded to 0..4 and branch_length to 1..6. The codec's field
     * order must match the constructor's parameters.
     */
    public static final Codec<WisteriaTrunkPlacer> CODEC = RecordCodecBuilder.create(instance ->
            m_70305_(instance)
                    .and(IntProvider.m_146545_(0, 4).fieldOf("branch_count")
                            .forGetter(placer -> placer.branchCount))
                    .and(IntProvider.m_146545_(1, 6).fieldOf("branch_length")
                            .forGetter(placer -> placer.branchLength))
                    .apply(instance, WisteriaTrunkPlacer::new)
    );

    private final IntProvider branchCount;
    private final IntProvider branchLength;

    public WisteriaTrunkPlacer(int baseHeight, int heightRandA, int heightRandB,
                               IntProvider branchCount, IntProvider branchLength) {
        super(baseHeight, heightRandA, heightRandB);
        this.branchCount = branchCount;
        this.branchLength = branchLength;
    }

    @Override
    protected TrunkPlacerType<?> m_7362_() {
        return ModFeatures.WISTERIA_TRUNK.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> m_213934_(LevelSimulatedReader level, BiConsumer<BlockPos, BlockState> setter,
                                              RandomSource random, int freeTreeHeight, BlockPos startPos, TreeConfiguration config) {
        // 幹の下に土を置く
        m_226169_(level, setter, random, startPos.m_7495_(), config);

        List<FoliagePlacer.FoliageAttachment> attachments = new ArrayList<>();

        // メインの幹（シンプルな1本の直線）
        int trunkHeight = freeTreeHeight;
        // Layers 0 through freeTreeHeight - 1 each get one m_226187_ call, so the column is
        // freeTreeHeight tall and the top attachment lands just past it.
        for (int y = 0; y < trunkHeight; y++) {
            BlockPos trunkPos = startPos.m_6630_(y);
            m_226187_(level, setter, random, trunkPos, config);
        }

        // 幹の先端にFoliageAttachment追加
        BlockPos trunkTop = startPos.m_6630_(trunkHeight);
        attachments.add(new FoliagePlacer.FoliageAttachment(trunkTop, 0, false));

        // 枝の生成（最大4方向に分散）
        int actualBranchCount = branchCount.m_214085_(random);
        // With a drawn count of 0, the method returns only the trunk-top attachment.
        if (actualBranchCount > 0) {
            // 幹の上部から枝を伸ばす
            int minBranchHeight = trunkHeight - (trunkHeight / 3); // 上部1/3
            // The range equals trunkHeight / 3. For a height of 7, minBranchHeight is 7 - 2 = 5
            // and the range is 2, so branches start at y offset 5 or 6.
            int branchHeightRange = trunkHeight - minBranchHeight;

            // 4方向から選択（NORTH, SOUTH, EAST, WESTから最大actualBranchCount本）
            Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

            // ランダムに方向をシャッフル
            for (int i = directions.length - 1; i > 0; i--) {
                // Fisher–Yates shuffle: each swap picks from the prefix that is not yet fixed.
                // This gives every order of the four directions an equal chance, and the branches
                // taken below never repeat a side.
                int j = random.m_188503_(i + 1);
                Direction temp = directions[i];
                directions[i] = directions[j];
                directions[j] = temp;
            }

            // 最大actualBranchCount本の枝を生成
            for (int i = 0; i < Math.min(actualBranchCount, directions.length); i++) {
                Direction dir = directions[i];
                int actualLength = branchLength.m_214085_(random);
                int branchY = minBranchHeight + random.m_188503_(branchHeightRange);
                BlockPos branchPos = startPos.m_6630_(branchY);

                // 枝を伸ばす
                for (int j = 1; j <= actualLength; j++) {
                    // Each step is measured j blocks out from branchPos, which absorbs every
                    // earlier shift, so a shift at one step also moves all later steps.
                    BlockPos logPos = branchPos.m_5484_(dir, j);

                    // 枝を緩やかに上昇させる
                    if (j > 1 && random.m_188503_(3) == 0) {
                        // From the second step on, each block has a one-in-three chance of being
                        // shifted by m_7494_. The first block is never shifted.
                        logPos = logPos.m_7494_();
                        branchPos = branchPos.m_7494_();
                    }

                    m_226187_(level, setter, random, logPos, config);
                }

                // 枝の先端に1Y上にFoliageAttachment追加
                BlockPos branchTop = branchPos.m_5484_(dir, actualLength).m_7494_();
                // branchPos plus actualLength steps along dir is the last log's position, and the
                // attachment goes one m_7494_ step past it.
                attachments.add(new FoliagePlacer.FoliageAttachment(branchTop, 0, false));
            }
        }

        return attachments;
    }
}
