/*
 * A structure processor that gives chests in a template a loot table. For each template block
 * whose state is one of the two chest block types, it takes the entry's NBT, or starts a new empty
 * tag, and writes the configured loot table id and a seed into it. It then returns a new block
 * info with that tag. Every other block is returned unchanged. The loot table comes from the
 * codec's loot_table field, and the processor's type is looked up through the registry object in
 * ModStructures.
 */
package io.github.dramebex.kimetsucraft.world.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * Imposta la loot table specificata sui chest (normali e trapped) presenti
 * nel template della struttura.
 *
 * Tutti i chest nel template ricevono la loot table ad ogni piazzamento.
 */
public class ChestLootProcessor extends StructureProcessor {

    /**
     * Reads and writes a single required loot_table field as a resource location, builds the
     * processor through the constructor, and reads the value back through the getter when
     * encoding.
     */
    public static final Codec<ChestLootProcessor> CODEC =
        RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.f_135803_.fieldOf("loot_table")
                .forGetter(c -> c.lootTable)
        ).apply(i, ChestLootProcessor::new));

    private final ResourceLocation lootTable;

    public ChestLootProcessor(ResourceLocation lootTable) {
        this.lootTable = lootTable;
    }

    @Override
    @Nullable
    public StructureTemplate.StructureBlockInfo m_7382_(
            LevelReader level,
            BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo blockInfo,
            StructureTemplate.StructureBlockInfo relativeBlockInfo,
            StructurePlaceSettings settings) {

        // The state is read from the relative info, and the same info's position and state are
        // carried into the returned result.
        BlockState state = relativeBlockInfo.f_74676_();

        // Solo chest e trapped chest ricevono la loot table
        if (state.m_60713_(Blocks.f_50087_) || state.m_60713_(Blocks.f_50325_)) {
            // Starting from an empty tag when the entry has no NBT means the two puts below never
            // run on null.
            CompoundTag nbt = relativeBlockInfo.f_74677_() != null
                ? relativeBlockInfo.f_74677_().m_6426_()
                : new CompoundTag();

            // Imposta la loot table
            nbt.m_128359_("LootTable", this.lootTable.toString());
            // The same fixed seed of 0 is written for every chest, whatever the placement.
            nbt.m_128356_("LootTableSeed", 0L);

            // Only the NBT differs from the input; position and state are passed through as they
            // were.
            return new StructureTemplate.StructureBlockInfo(
                relativeBlockInfo.f_74675_(),
                relativeBlockInfo.f_74676_(),
                nbt
            );
        }

        // Per altri blocchi, lascia invariati
        return relativeBlockInfo;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        // Resolved through the registry object at call time, so the chest_loot entry must already
        // be registered or get fails.
        return ModStructures.CHEST_LOOT_PROCESSOR.get();
    }
}
