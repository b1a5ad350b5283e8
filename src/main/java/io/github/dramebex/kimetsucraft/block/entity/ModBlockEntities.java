/*
 * Registers the single block entity type "kimetsu_spawner" under the "kimetsucraft" namespace
 * through a deferred register. The type is built from the KimetsuSpawnerBlockEntity constructor
 * and valid only for the spawner block, with null passed to the final builder call.
 */
package io.github.dramebex.kimetsucraft.block.entity;

import io.github.dramebex.kimetsucraft.block.ModBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "kimetsucraft");

    public static final RegistryObject<BlockEntityType<KimetsuSpawnerBlockEntity>> KIMETSU_SPAWNER =
            BLOCK_ENTITY_TYPES.register("kimetsu_spawner", () ->
                    BlockEntityType.Builder.m_155273_(KimetsuSpawnerBlockEntity::new, ModBlocks.KIMETSU_SPAWNER.get())
                            .m_58966_(null));

    /**
     * A private constructor keeps this holder of static registrations from being instantiated.
     */
    private ModBlockEntities() {
    }
}
