/*
 * Flower block that passes a fixed MobEffects entry, the value 5 and the caller's properties to
 * FlowerBlock, marked with WisteriaBlock.
 */
package io.github.dramebex.kimetsucraft.block;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class WisteriaFlowerBlock extends FlowerBlock implements WisteriaBlock {
    public WisteriaFlowerBlock(BlockBehaviour.Properties properties) {
        super(MobEffects.f_19605_, 5, properties);
    }
}
