/*
 * Thin SwordItem subclass that forwards tier, damage and speed modifiers and properties unchanged
 * to SwordItem, adding no behaviour.
 */
package io.github.dramebex.kimetsucraft.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public class NichirinSwordItem extends SwordItem {
    public NichirinSwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
    }
}
