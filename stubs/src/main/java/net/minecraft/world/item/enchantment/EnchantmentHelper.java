// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.enchantment;

public class EnchantmentHelper {
}
