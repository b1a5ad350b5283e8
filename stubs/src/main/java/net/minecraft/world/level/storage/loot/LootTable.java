// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

/** A loot table (plain data: a description of its entries). */
public class LootTable {
    public static class Builder {
        private final List<String> entries = new ArrayList<>();

        public Builder entry(String description) {
            entries.add(description);
            return this;
        }

        public List<String> entries() {
            return entries;
        }

        @Override
        public String toString() {
            return "LootTable" + entries;
        }
    }

    public static Builder lootTable() {
        return new Builder();
    }
}
