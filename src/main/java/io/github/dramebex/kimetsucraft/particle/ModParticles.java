/*
 * Holds the mod's particle types in a DeferredRegister under the kimetsucraft namespace.
 */
package io.github.dramebex.kimetsucraft.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    /**
     * Each entry's id is the namespace plus the name given to register, so WISTERIA_PETAL becomes
     * kimetsucraft:wisteria_petal.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "kimetsucraft");

    // 藤の花びら (クライアント側は WisteriaPetalParticle.Provider が描く)
    public static final RegistryObject<SimpleParticleType> WISTERIA_PETAL =
            PARTICLE_TYPES.register("wisteria_petal", () -> new SimpleParticleType(false));
}
