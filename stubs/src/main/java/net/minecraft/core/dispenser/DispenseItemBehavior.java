// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core.dispenser;

import com.mojang.logging.LogUtils;
import net.minecraft.core.BlockSource;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;

@FunctionalInterface
public interface DispenseItemBehavior {
    Logger f_181892_ = LogUtils.getLogger(); // LOGGER

    ItemStack dispense(BlockSource source, ItemStack stack);
}
