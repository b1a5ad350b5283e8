/*
 * Checks ChestLootProcessor on single block infos. A chest block comes back with a LootTable entry
 * naming the processor's table, while a stone block comes back as the very same object.
 */
package io.github.dramebex.kimetsucraft.world.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import org.junit.jupiter.api.Test;

class ChestLootProcessorTest {

    @Test
    void chestsOfThePlacedTemplateGetTheLootTableOtherBlocksStay() {
        var level = TestHost.get().overworld;
        ChestLootProcessor processor = new ChestLootProcessor(new ResourceLocation("kimetsucraft", "chests/wisteria_house"));
        BlockPos at = new BlockPos(1, 2, 3);
        // The chest info starts with a null tag, so the LootTable entry read from out can only
        // have come from the processor.
        StructureBlockInfo chest = new StructureBlockInfo(at, Blocks.f_50325_.m_49966_(), null);
        StructureBlockInfo out = processor.m_7382_(level, new BlockPos(0, 0, 0), at, chest, chest, new StructurePlaceSettings());
        assertEquals("kimetsucraft:chests/wisteria_house", out.f_74677_().m_128461_("LootTable"));

        StructureBlockInfo stone = new StructureBlockInfo(at, Blocks.f_50069_.m_49966_(), null);
        // assertSame rather than assertEquals: a non-chest block must be returned as is, not
        // replaced by a copy.
        assertSame(stone, processor.m_7382_(level, new BlockPos(0, 0, 0), at, stone, stone, new StructurePlaceSettings()));
    }
}
