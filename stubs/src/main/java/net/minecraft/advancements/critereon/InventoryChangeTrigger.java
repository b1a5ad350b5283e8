// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.advancements.critereon;

import java.util.List;

import net.minecraft.world.level.ItemLike;

/** The "has item in inventory" advancement trigger (plain: its condition is kept as data). */
public class InventoryChangeTrigger {
    public record TriggerInstance(List<ItemLike> items) {
        public static TriggerInstance hasItems(ItemLike... items) {
            return new TriggerInstance(List.of(items));
        }
    }
}
