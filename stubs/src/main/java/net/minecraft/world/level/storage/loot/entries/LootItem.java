// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** A loot entry that drops one item. */
public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    /**
     * Keeps only the item, unlike Minecraft's LootItem, which also takes weight, quality,
     * conditions and functions.
     */
    LootItem(Item item) {
        this.item = item;
    }

    public Item item() {
        return item;
    }

    // lootTableItem
    public static Builder m_79579_(ItemLike item) {
        return new Builder(item.m_5456_());
    }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;

        Builder(Item item) {
            this.item = item;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        public Item item() {
            return item;
        }

        @Override
        public String toString() {
            return "item " + item + (conditions.isEmpty() ? "" : " when " + conditions);
        }
    }
}
