/*
 * Answers, on the client only, whether the AAA Particles asset loader currently holds an effect
 * under a given id.
 */
package io.github.dramebex.kimetsucraft.client.vfx;

import mod.chloeprime.aaaparticles.client.loader.EffekAssetLoader;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only AAA Particles / Effekseer queries.
 */
@OnlyIn(Dist.CLIENT)
final class AAAParticlesClientHelper {

    private AAAParticlesClientHelper() {
    }

    static boolean isEffectLoaded(ResourceLocation effectId) {
        // A null lookup result or any exception thrown while querying the loader both yield false,
        // so this check never propagates an error to its caller.
        try {
            return EffekAssetLoader.get().get(effectId) != null;
        } catch (Exception ignored) {
            return false;
        }
    }
}
