// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Matches stacks of any of a set of items. */
public class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    // of
    public static Ingredient m_43929_(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike like : items) list.add(like.m_5456_());
        return new Ingredient(list);
    }

    @Override
    public boolean test(ItemStack stack) {
        // An ingredient of no items matches nothing here, unlike Minecraft's.
        return stack != null && !stack.m_41619_() && items.contains(stack.m_41720_());
    }
}
