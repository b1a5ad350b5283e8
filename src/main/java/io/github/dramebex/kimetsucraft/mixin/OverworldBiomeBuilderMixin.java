/*
 * Hooks the end of the vanilla Overworld biome build and feeds three more climate-to-biome pairs
 * into the same consumer: one for Wisteria Forest and two for Wisteria Oasis. Each pair goes
 * through kimetsucraft$addSurfaceOnlyBiome, which builds one parameter point with depth pinned at
 * 0 and offset 0. The two Oasis entries share temperature, humidity, continentalness and erosion
 * and differ only in weirdness. They cover -0.56667 to -0.05 and its mirror, 0.05 to 0.56667,
 * which leaves out the band from -0.05 to 0.05.
 */
package io.github.dramebex.kimetsucraft.mixin;

import com.mojang.datafixers.util.Pair;

import io.github.dramebex.kimetsucraft.world.biome.ModBiomes;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.OverworldBiomeBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds custom biome parameter points to the Overworld so the Wisteria
 * biomes generate naturally via multinoise terrain.
 */
@Mixin(OverworldBiomeBuilder.class)
public class OverworldBiomeBuilderMixin {

    /**
     * Injected at TAIL, so these pairs are added after every pair the vanilla method emits,
     * through the consumer it was given. The Forest entry spans humidity and erosion from -0.8 to
     * 0.8, reaching across most of both axes inside its inland continentalness band of 0.4 to
     * 0.75.
     */
    @Inject(method = "addBiomes", at = @At("TAIL"))
    private void kimetsucraft$addWisteriaBiomes(
            Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> consumer,
            CallbackInfo ci
    ) {
        // Wisteria Forest: mid-temp, wide humidity range, inland, normal erosion
        // Surface only: depth=0
        kimetsucraft$addSurfaceOnlyBiome(consumer,
                Climate.Parameter.m_186822_(0.2f, 0.55f),    // temperature
                Climate.Parameter.m_186822_(-0.8f, 0.8f),     // humidity
                Climate.Parameter.m_186822_(0.4f, 0.75f),     // continentalness (inland)
                Climate.Parameter.m_186822_(-0.8f, 0.8f),    // erosion (normal)
                Climate.Parameter.m_186822_(-0.6f, 0.6f),    // weirdness
                0.0f,                                         // offset
                ModBiomes.WISTERIA_FOREST
        );

        // Wisteria Oasis: mid-temp, wet, normal continent
        kimetsucraft$addSurfaceOnlyBiome(consumer,
                Climate.Parameter.m_186822_(0.2f, 0.55f),    // temperature
                Climate.Parameter.m_186822_(0.3f, 1.0f),      // humidity (wet)
                Climate.Parameter.m_186822_(-0.11f, 0.3f),    // continentalness
                Climate.Parameter.m_186822_(0.05f, 0.55f),    // erosion
                Climate.Parameter.m_186822_(-0.56667f, -0.05f), // weirdness
                0.0f,                                          // offset
                ModBiomes.WISTERIA_OASIS
        );

        // Wisteria Oasis again, with the mirrored positive weirdness range
        kimetsucraft$addSurfaceOnlyBiome(consumer,
                Climate.Parameter.m_186822_(0.2f, 0.55f),
                Climate.Parameter.m_186822_(0.3f, 1.0f),
                Climate.Parameter.m_186822_(-0.11f, 0.3f),
                Climate.Parameter.m_186822_(0.05f, 0.55f),
                Climate.Parameter.m_186822_(0.05f, 0.56667f),
                0.0f,
                ModBiomes.WISTERIA_OASIS
        );
    }

    private static void kimetsucraft$addSurfaceBiome(
            Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> consumer,
            Climate.Parameter temp, Climate.Parameter humidity,
            Climate.Parameter continentalness, Climate.Parameter erosion,
            Climate.Parameter weirdness, float offset,
            ResourceKey<Biome> biome
    ) {
        consumer.accept(Pair.of(Climate.m_186798_(
                temp, humidity, continentalness, erosion,
                Climate.Parameter.m_186820_(0.0f), weirdness, offset), biome));
        consumer.accept(Pair.of(Climate.m_186798_(
                temp, humidity, continentalness, erosion,
                Climate.Parameter.m_186820_(1.0f), weirdness, offset), biome));
    }

    /**
     * Emits exactly one pair, so the biome is tied only to the depth-0 point, and the offset is
     * passed through unchanged.
     */
    private static void kimetsucraft$addSurfaceOnlyBiome(
            Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> consumer,
            Climate.Parameter temp, Climate.Parameter humidity,
            Climate.Parameter continentalness, Climate.Parameter erosion,
            Climate.Parameter weirdness, float offset,
            ResourceKey<Biome> biome
    ) {
        // The fifth argument is depth, given as a single point at 0 rather than a span.
        consumer.accept(Pair.of(Climate.m_186798_(
                temp, humidity, continentalness, erosion,
                Climate.Parameter.m_186820_(0.0f), weirdness, offset), biome));
    }
}
