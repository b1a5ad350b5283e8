// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;

/** A tree's settings (plain: the log and leaf states, its placers and decorators). */
public class TreeConfiguration implements FeatureConfiguration {
    public final BlockState trunkState;
    public final BlockState foliageState;
    public final TrunkPlacer trunkPlacer;
    public final FoliagePlacer foliagePlacer;
    public final List<TreeDecorator> decorators;

    public TreeConfiguration(BlockState trunkState, BlockState foliageState, TrunkPlacer trunkPlacer,
            FoliagePlacer foliagePlacer, List<TreeDecorator> decorators) {
        this.trunkState = trunkState;
        this.foliageState = foliageState;
        this.trunkPlacer = trunkPlacer;
        this.foliagePlacer = foliagePlacer;
        this.decorators = List.copyOf(decorators);
    }
}
