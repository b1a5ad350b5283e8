/*
 * Registers the mod's world-generation features in a Forge deferred register for the feature
 * registry under the "kimetsucraft" namespace, exposing the wisteria schematic feature as a
 * registry handle.
 */
package io.github.dramebex.kimetsucraft.world.feature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.f_256833_, "kimetsucraft");

    /**
     * The handle only resolves after the deferred register has been attached and registration has
     * run, so get() must not be called earlier.
     */
    public static final RegistryObject<Feature<WisteriaSchematicFeature.Config>> WISTERIA_SCHEMATIC =
            FEATURES.register("wisteria_schematic", WisteriaSchematicFeature::new);
}
