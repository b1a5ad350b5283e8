package io.github.dramebex.kimetsucraft.world.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Keys of the Wisteria biomes. Their definitions are in data/kimetsucraft/worldgen/biome/*.json;
 * OverworldBiomeBuilderMixin places them in the Overworld.
 */
public final class ModBiomes {
    private ModBiomes() {}

    public static final ResourceKey<Biome> WISTERIA_FOREST = key("wisteria_forest");
    public static final ResourceKey<Biome> WISTERIA_OASIS = key("wisteria_oasis");

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("kimetsucraft", name)); // BIOME
    }
}
