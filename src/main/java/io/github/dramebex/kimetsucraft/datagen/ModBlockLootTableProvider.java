/*
 * Generates block loot tables during data generation. The provider registers one block
 * sub-provider. Its table method walks the wisteria wood set and then the standalone blocks. Its
 * known-block list is every entry in the block register, so each registered block is expected to
 * receive a table there.
 */
package io.github.dramebex.kimetsucraft.datagen;

import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.item.ModItems;

import java.util.List;
import java.util.Set;

import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockLootTableProvider extends LootTableProvider {
    public ModBlockLootTableProvider(PackOutput output) {
        // No tables are listed as required up front, and the single entry builds a fresh
        // ModBlockLoot through its constructor reference.
        super(output, Set.of(), List.of(
                new SubProviderEntry(ModBlockLoot::new, LootContextParamSets.f_81421_)
        ));
    }

    public static class ModBlockLoot extends BlockLootSubProvider {

        protected ModBlockLoot() {
            super(Set.of(), FeatureFlags.f_244280_.m_247355_());
        }

        /**
         * A block added to the register without a line here, or in the wood-set helper, is left
         * without a table.
         */
        @Override
        protected void m_245660_() {
            // 紫藤木套件
            generateWoodSetLoot(ModBlocks.WISTERIA_SET);

            // 花类
            m_245724_(ModBlocks.PURPLE_WISTERIA_FLOWER.get());
            m_245724_(ModBlocks.INDIGO_WISTERIA_FLOWER.get());
            m_245724_(ModBlocks.WISTERIA_ESSENCE_JAR.get());
            // The ore's table is built from both the ore block and the raw nichirin item, instead
            // of the one-argument call used for most blocks.
            m_247577_(ModBlocks.NICHIRIN_ORE.get(),
                    m_246109_(ModBlocks.NICHIRIN_ORE.get(), ModItems.RAW_NICHIRIN_ORE.get()));

            m_245724_(ModBlocks.SCARLET_IRON_SAND.get());

            m_245724_(ModBlocks.NICHIRIN_FORGE.get());
            m_245724_(ModBlocks.KIMETSU_SPAWNER.get());
        }

        /**
         * Covers fifteen members of the set; a member left out here gets no table.
         */
        private void generateWoodSetLoot(ModBlocks.WoodSet set) {
            // 能直接掉自己的方块
            m_245724_(set.log().get());
            m_245724_(set.strippedLog().get());
            m_245724_(set.wood().get());
            m_245724_(set.strippedWood().get());
            m_245724_(set.planks().get());
            m_245724_(set.stairs().get());
            // Slab and door pass a dedicated table builder to the two-argument call, unlike the
            // plain one-argument lines around them.
            m_247577_(set.slab().get(), m_247233_(set.slab().get()));

            m_245724_(set.fence().get());
            m_245724_(set.fenceGate().get());

            m_247577_(set.door().get(), m_247398_(set.door().get()));

            m_245724_(set.trapdoor().get());
            m_245724_(set.button().get());
            m_245724_(set.pressurePlate().get());

            m_245724_(set.leaves().get());

            // 垂挂树叶：精准采集掉自身，否则 10% 概率掉紫色花
            m_247577_(set.hangingLeaves().get(), m_246160_(set.hangingLeaves().get(),
                    (LootPoolEntryContainer.Builder<?>) m_247733_(set.hangingLeaves().get(),
                            LootItem.m_79579_(ModBlocks.PURPLE_WISTERIA_FLOWER.get())
                                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.1F)))));
        }

        @Override
        protected Iterable<Block> getKnownBlocks() {
            // Maps every registry entry to its block, and this list decides which blocks the base
            // class expects a table for.
            return ModBlocks.BLOCKS.getEntries().stream().map(RegistryObject::get)::iterator;
        }
    }
}
