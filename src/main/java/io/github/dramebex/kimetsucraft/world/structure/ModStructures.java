/*
 * Declares two deferred registers under the kimetsucraft namespace, one for structure types and
 * one for structure processor types, and registers the chest_loot processor type that
 * ChestLootProcessor returns as its type. The entries only exist once the registers have been
 * attached to an event bus and registration has run.
 */
package io.github.dramebex.kimetsucraft.world.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModStructures {

    // ── Structure Types ────────────────────────────────────────────────────

    public static final DeferredRegister<StructureType<?>>
        STRUCTURE_TYPES =
            DeferredRegister.create(
                Registries.f_256938_,
                "kimetsucraft"
            );

    // ── Structure Processors ───────────────────────────────────────────────

    public static final DeferredRegister<StructureProcessorType<?>> STRUCTURE_PROCESSORS =
        DeferredRegister.create(
            Registries.f_256983_,
            "kimetsucraft"
        );

    /**
     * The outer lambda is the registration supplier; the inner lambda implements
     * StructureProcessorType by returning ChestLootProcessor.CODEC.
     */
    public static final RegistryObject<StructureProcessorType<ChestLootProcessor>>
        CHEST_LOOT_PROCESSOR = STRUCTURE_PROCESSORS.register(
            "chest_loot",
            () -> () -> ChestLootProcessor.CODEC
        );
}
