// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixins;

/** The Overworld's biomes at their climate points (the stand-in's level is plains all over). */
public final class OverworldBiomeBuilder {
    public void addBiomes(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> consumer) {
        Climate.Parameter any = Climate.Parameter.m_186822_(-1.0f, 1.0f);
        consumer.accept(Pair.of(Climate.m_186798_(any, any, any, any, Climate.Parameter.m_186820_(0.0f), any, 0.0f), Biomes.PLAINS));
        Mixins.injectStandIn(this, "addBiomes", "TAIL", consumer);
    }
}
