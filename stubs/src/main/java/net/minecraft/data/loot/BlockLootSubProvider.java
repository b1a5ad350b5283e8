// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraftforge.registries.ForgeRegistries;

/** Block loot tables for data generation (plain data: each table is a description of what drops). */
public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final Set<Item> explosionResistant;
    protected final FeatureFlagSet enabledFeatures;
    private final Map<Block, LootTable.Builder> map = new HashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures) {
        this.explosionResistant = explosionResistant;
        this.enabledFeatures = enabledFeatures;
    }

    // generate (the tables)
    protected abstract void m_245660_();

    // Forge: the blocks this provider must cover
    protected Iterable<Block> getKnownBlocks() {
        // This stub defaults to the blocks that were given tables, so the missing-table check
        // fails only when a subclass overrides this. Forge's default lists every registered block.
        return map.keySet();
    }

    // generate(output): every known block needs a table
    @Override
    public void generate(BiConsumer<ResourceLocation, LootTable.Builder> output) {
        // Tables added for blocks outside getKnownBlocks are silently skipped in this stub.
        // Minecraft throws for tables made for non-blocks.
        m_245660_();
        for (Block block : getKnownBlocks()) {
            LootTable.Builder table = map.get(block);
            if (table == null) throw new IllegalStateException("Missing loottable for " + block);
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            ResourceLocation id = key == null ? new ResourceLocation("minecraft", "blocks/unnamed")
                    : new ResourceLocation(key.m_135827_(), "blocks/" + key.m_135815_());
            output.accept(id, table);
        }
    }

    // add
    protected void m_247577_(Block block, LootTable.Builder table) {
        map.put(block, table);
    }

    // dropSelf
    protected void m_245724_(Block block) {
        m_247577_(block, createSingleItemTable(block));
    }

    public LootTable.Builder createSingleItemTable(ItemLike item) {
        return LootTable.lootTable().entry("drops " + item.m_5456_());
    }

    // createOreDrop
    protected LootTable.Builder m_246109_(Block block, Item item) {
        return LootTable.lootTable().entry("silk touch: " + block.m_5456_() + ", else " + item + " (fortune)");
    }

    // createSlabItemTable
    protected LootTable.Builder m_247233_(Block slab) {
        return LootTable.lootTable().entry("drops " + slab.m_5456_() + " (two for a double slab)");
    }

    // createDoorTable
    protected LootTable.Builder m_247398_(Block door) {
        return LootTable.lootTable().entry("drops " + door.m_5456_() + " (lower half)");
    }

    // createSilkTouchDispatchTable
    protected static LootTable.Builder m_246160_(Block block, LootPoolEntryContainer.Builder<?> otherwise) {
        return LootTable.lootTable().entry("silk touch: " + block.m_5456_() + ", else " + otherwise);
    }

    // applyExplosionCondition: the entry survives explosions only by chance (kept as is here)
    protected <T> T m_247733_(ItemLike item, T builder) {
        return builder;
    }
}
