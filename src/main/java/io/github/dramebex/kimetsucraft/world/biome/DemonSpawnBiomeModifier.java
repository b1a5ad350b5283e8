/*
 * During the ADD phase, adds a BASE_DEMON spawner entry to the MONSTER category of biomes tagged
 * BiomeTags.f_215817_. Weight and pack sizes are read from GameplayConfig.COMMON when the modifier
 * runs. codec returns the codec registered in ModBiomeModifiers.
 */
package io.github.dramebex.kimetsucraft.world.biome;

import com.mojang.serialization.Codec;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.entity.ModEntities;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;

/**
 * Adds the demon to the monster spawn table of every Overworld biome at server start, when demon.spawn.enabled is
 * on: weighted by demon.spawn.selectionWeight, packs between minPlacementAttempts and maxPlacementAttempts.
 */
public record DemonSpawnBiomeModifier() implements BiomeModifier {

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        if (phase != Phase.ADD || !biome.m_203656_(BiomeTags.f_215817_)) return; // IS_OVERWORLD
        if (!GameplayConfig.COMMON.demonNaturalSpawnEnabled.get()) return;
        int min = GameplayConfig.COMMON.demonNaturalSpawnMinPlacementAttempts.get();
        // The max is raised to at least the min, so a min of 4 with a max of 2 gives packs of
        // exactly 4.
        int max = Math.max(min, GameplayConfig.COMMON.demonNaturalSpawnMaxPlacementAttempts.get());
        builder.getMobSpawnSettings().m_48376_(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(
                ModEntities.BASE_DEMON.get(), GameplayConfig.COMMON.demonNaturalSpawnSelectionWeight.get(), min, max));
    }

    @Override
    public Codec<? extends BiomeModifier> codec() {
        // Returns the registered codec, so the modifier is read and written under the demon_spawns
        // id.
        return ModBiomeModifiers.DEMON_SPAWNS.get();
    }
}
