// Stand-in for AAAParticles (not served by a registry here).
package mod.chloeprime.aaaparticles.client.loader;

import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;
import net.minecraft.resources.ResourceLocation;

public class EffekAssetLoader {
    private static final EffekAssetLoader INSTANCE = new EffekAssetLoader();

    public static EffekAssetLoader get() { return INSTANCE; }

    public EffectDefinition get(ResourceLocation id) { return EffectRegistry.get(id); }
}
