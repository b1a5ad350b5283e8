package io.github.dramebex.kimetsucraft.enchantment;

import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * Mainhand-only enchantment for Nichirin Swords with levels I to III.
 *
 * <p>The XP bonus per level is not hardcoded here; it lives in the gameplay
 * config. This class owns only the structural facts (max level, slot,
 * applicable category, enchanting costs).
 */
public class SlayersFocusEnchantment extends Enchantment {

    /** Custom category: only items routing through our Nichirin class. */
    public static final EnchantmentCategory NICHIRIN_CATEGORY = EnchantmentCategory.create(
        "KIMETSU_NICHIRIN",
        item -> item instanceof NichirinSwordItem
    );

    public SlayersFocusEnchantment() {
        super(
            Rarity.UNCOMMON,
            NICHIRIN_CATEGORY,
            new EquipmentSlot[] { EquipmentSlot.MAINHAND }
        );
    }

    @Override
    public int m_6586_() {
        return 3;
    }

    /**
     * Minimum enchanting cost: 10 at level I, plus 10 per further level.
     */
    @Override
    public int m_6183_(int level) {
        return 10 + (level - 1) * 10;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 15;
    }
}
