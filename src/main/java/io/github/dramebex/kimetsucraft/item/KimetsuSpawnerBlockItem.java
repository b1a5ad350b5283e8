/*
 * Block item for the Kimetsu spawner whose tooltip shows the spawner configuration saved on the
 * stack. After the base tooltip lines, it reads the KimetsuSpawnerConfig compound from the stack's
 * block-entity tag and parses it with KimetsuSpawnerConfig.fromTag. It then appends either a grey
 * unconfigured notice or the chosen spawn target and its delay range.
 */
package io.github.dramebex.kimetsucraft.item;

import io.github.dramebex.kimetsucraft.block.spawner.KimetsuSpawnerConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class KimetsuSpawnerBlockItem extends BlockItem {

    public KimetsuSpawnerBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Base lines are added first, so the spawner lines always follow them.
        super.m_7373_(stack, level, tooltip, flag);
        CompoundTag blockEntityTag = BlockItem.m_186336_(stack);
        // A missing tag and a missing or wrongly typed config entry both end here with the
        // unconfigured line.
        if (blockEntityTag == null || !blockEntityTag.m_128425_("KimetsuSpawnerConfig", 10)) {
            tooltip.add(Component.m_237115_("tooltip.kimetsucraft.spawner.unconfigured")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }

        KimetsuSpawnerConfig config = KimetsuSpawnerConfig.fromTag(blockEntityTag.m_128469_("KimetsuSpawnerConfig"));
        // A config with no entity is shown the same way as having no config at all.
        if (!config.hasEntity()) {
            tooltip.add(Component.m_237115_("tooltip.kimetsucraft.spawner.unconfigured")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        // A non-empty profile id wins; for example, an empty profile id with an entity id set
        // shows the entity id.
        String selection = config.profileId().isEmpty() ? config.entityId() : config.profileId();
        tooltip.add(Component.m_237110_("tooltip.kimetsucraft.spawner.selection", selection)
                .m_130940_(ChatFormatting.GOLD));
        // The minimum and maximum delays fill the two translation arguments in that order.
        tooltip.add(Component.m_237110_("tooltip.kimetsucraft.spawner.timing",
                config.minSpawnDelay(), config.maxSpawnDelay()).m_130940_(ChatFormatting.DARK_GRAY));
    }
}
