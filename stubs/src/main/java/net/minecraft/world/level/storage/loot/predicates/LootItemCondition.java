// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.storage.loot.predicates;

/** A condition on a loot entry (plain data). */
public interface LootItemCondition {
    /** Makes a condition. */
    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
