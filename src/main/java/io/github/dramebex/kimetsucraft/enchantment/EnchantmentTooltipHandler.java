package io.github.dramebex.kimetsucraft.enchantment;

import io.github.dramebex.kimetsucraft.GameplayConfig;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Surfaces the gameplay-relevant effect of the Slayer's Focus enchantment in
 * its tooltip.
 *
 * <p>Vanilla renders an enchantment's translatable name but not a
 * description. When an item carries Slayer's Focus, the tooltip gets an
 * additional line built from the {@code <enchantment key>.desc} lang key,
 * with the current XP bonus for that level passed in as a percentage.
 *
 * <p>The numeric bonus is read from {@link GameplayConfig} at tooltip-render
 * time, so changed config values show up in the displayed info.
 *
 * <h3>Bonus value mapping</h3>
 * <ul>
 *   <li>Level 1: {@code COMMON.xpSlayersFocusI}</li>
 *   <li>Level 2: {@code COMMON.xpSlayersFocusII}</li>
 *   <li>Level 3: {@code COMMON.xpSlayersFocusIII}</li>
 *   <li>Any other level: 0</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnchantmentTooltipHandler {
    private EnchantmentTooltipHandler() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Look up the Slayer's Focus level on the item; if missing,
        // skip the gameplay line entirely.
        var enchants = EnchantmentHelper.m_44831_(event.getItemStack());
        Enchantment slayersFocus = ModEnchantments.SLAYERS_FOCUS.get();
        Integer level = enchants.get(slayersFocus);
        if (level == null) return;

        // Read from gameplay config on every render.
        var cfg = GameplayConfig.COMMON;
        double bonus = switch (level) {
            case 1 -> cfg.xpSlayersFocusI.get();
            case 2 -> cfg.xpSlayersFocusII.get();
            case 3 -> cfg.xpSlayersFocusIII.get();
            default -> 0.0;
        };

        // Format percent as a whole number.
        String percent = Long.toString(Math.round(bonus * 100));

        // The percent is passed as the translation argument of the .desc key.
        String key = slayersFocus.m_44704_() + ".desc";
        event.getToolTip().add(
            Component.m_237110_(key, percent)
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
