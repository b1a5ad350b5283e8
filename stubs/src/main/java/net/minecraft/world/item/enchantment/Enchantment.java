// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.enchantment;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** An enchantment kind: levels, costs, the category of items it fits. */
public abstract class Enchantment {
    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        public int weight() {
            return weight;
        }
    }

    private final Rarity rarity;
    private final EnchantmentCategory category;
    private final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.category = category;
        this.slots = slots;
    }

    // getMinLevel
    public int m_44702_() {
        return 1;
    }

    // getMaxLevel
    public int m_6586_() {
        return 1;
    }

    // getMinCost
    public int m_6183_(int level) {
        return 1 + level * 10;
    }

    // getMaxCost
    public int m_6175_(int level) {
        return m_6183_(level) + 5;
    }

    // getDescriptionId: "enchantment.<namespace>.<path>"
    public String m_44704_() {
        String id = EnchantmentHelper.idOf(this);
        return "enchantment." + (id == null ? "unregistered" : id.replace(':', '.'));
    }

    /** Armour points this enchantment takes off a hit of the given source; none unless overridden. */
    public int damageProtection(int level, DamageSource source) {
        return 0;
    }

    public boolean canEnchant(ItemStack stack) {
        return category.canEnchant(stack.m_41720_());
    }

    public Rarity rarity() {
        return rarity;
    }

    public EquipmentSlot[] slots() {
        return slots.clone();
    }
}
