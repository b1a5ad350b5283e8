// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.item.Item;

/** Which items an enchantment may go on (Forge: categories made at run time by create). */
public class EnchantmentCategory {
    private final String name;
    private final Predicate<Item> canEnchant;

    private EnchantmentCategory(String name, Predicate<Item> canEnchant) {
        this.name = name;
        this.canEnchant = canEnchant;
    }

    public static EnchantmentCategory create(String name, Predicate<Item> canEnchant) {
        return new EnchantmentCategory(name, canEnchant);
    }

    public boolean canEnchant(Item item) {
        return canEnchant.test(item);
    }

    public String name() {
        return name;
    }
}
