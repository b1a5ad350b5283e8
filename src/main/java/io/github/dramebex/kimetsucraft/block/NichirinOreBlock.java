/*
 * Ore block that passes its properties to DropExperienceBlock together with a uniform experience
 * range of 2 to 5.
 */
package io.github.dramebex.kimetsucraft.block;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class NichirinOreBlock extends DropExperienceBlock {

    /**
     * UniformInt bounds are inclusive, so each drop is one of 2, 3, 4 or 5.
     */
    public NichirinOreBlock(BlockBehaviour.Properties properties) {
        // 第1引数に properties、第2引数に ドロップする経験値の範囲 (x〜y) を渡して super を呼び出します
        super(properties, UniformInt.m_146622_(/* min= */2, /* max= */5));
    }
}
