// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.alchemy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    // getPotion: from the stack's "Potion" tag
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return Potions.byId(tag == null ? null : tag.m_128461_("Potion"));
    }

    /** Writes the potion id into the stack's "Potion" tag. */
    public static ItemStack setPotion(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", "minecraft:" + potion.name());
        return stack;
    }
}
