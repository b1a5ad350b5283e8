// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/** A book that stores enchantments under "StoredEnchantments". */
public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Item.Properties properties) {
        super(properties);
    }

    // createForEnchantment
    public static ItemStack m_41161_(EnchantmentInstance instance) {
        ItemStack stack = new ItemStack(Items.ENCHANTED_BOOK);
        CompoundTag tag = stack.m_41784_();
        ListTag list = new ListTag();
        list.add(EnchantmentHelper.storeEnchantment(instance.enchantment, instance.level));
        tag.m_128365_("StoredEnchantments", list);
        return stack;
    }
}
