/*
 * Registers the codec for DemonSpawnBiomeModifier as demon_spawns under the kimetsucraft
 * namespace.
 */
package io.github.dramebex.kimetsucraft.world.biome;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBiomeModifiers {
    public static final DeferredRegister<Codec<? extends BiomeModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "kimetsucraft");

    /**
     * Codec.unit reads and writes no fields and decodes by calling the constructor, which fits a
     * record with no components.
     */
    public static final RegistryObject<Codec<DemonSpawnBiomeModifier>> DEMON_SPAWNS =
            SERIALIZERS.register("demon_spawns", () -> Codec.unit(DemonSpawnBiomeModifier::new));
}
