/*
 * Supplies the tool tier values for two sword grades as constants. Each getter returns one
 * constructor field, and both grades repair with the same ingot.
 */
package io.github.dramebex.kimetsucraft.item;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/**
 * 日輪刀の素材ランク。BASIC は黒刀、REFINED は呼吸の色が出た刀。
 * どちらも日輪鋼のインゴットで修理する。
 */
public enum NichirinTier implements Tier {
    /**
     * Arguments follow the constructor order, so BASIC has level 2, 1000 uses, speed 6.0, damage
     * bonus 2.0 and enchantment value 14.
     */
    BASIC(2, 1000, 6.0f, 2.0f, 14),
    REFINED(3, 1800, 8.0f, 3.0f, 18);

    private final int level;
    private final int uses;
    private final float speed;
    private final float attackDamageBonus;
    private final int enchantmentValue;

    NichirinTier(int level, int uses, float speed, float attackDamageBonus, int enchantmentValue) {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
        this.enchantmentValue = enchantmentValue;
    }

    @Override
    public int m_6609_() { // getUses
        return uses;
    }

    @Override
    public float m_6624_() { // getSpeed
        return speed;
    }

    @Override
    public float m_6631_() { // getAttackDamageBonus
        return attackDamageBonus;
    }

    @Override
    public int m_6604_() { // getLevel
        return level;
    }

    @Override
    public int m_6601_() { // getEnchantmentValue
        return enchantmentValue;
    }

    @Override
    public Ingredient m_6282_() { // getRepairIngredient
        // The ingot is looked up each time this is called, not when the enum constants are built.
        return Ingredient.m_43929_(new ItemLike[]{ModItems.NICHIRIN_INGOT.get()});
    }
}
