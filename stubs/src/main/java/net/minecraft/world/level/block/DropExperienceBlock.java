// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DropExperienceBlock extends Block {
    private final IntProvider xpRange;

    public DropExperienceBlock(BlockBehaviour.Properties properties, IntProvider xpRange) {
        super(properties);
        this.xpRange = xpRange;
    }

    public DropExperienceBlock(BlockBehaviour.Properties properties) {
        // This is null here, where Minecraft uses a constant zero range.
        this(properties, null);
    }

    public IntProvider xpRange() {
        return xpRange;
    }
}
