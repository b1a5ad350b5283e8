/*
 * Declares the deferred registers for world-generation types under the kimetsucraft namespace and
 * queues the wisteria feature, three trunk placer types, a foliage placer type and a tree
 * decorator type on them. Each entry is a supplier, so nothing is built until Forge fires
 * registration for its register, which happens only once each DeferredRegister has been registered
 * on the mod event bus. The RegistryObject fields can be resolved only after that.
 */
package io.github.dramebex.kimetsucraft.world.feature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModFeatures {
    /**
     * Keyed by Registries.f_256833_; WISTERIA_SCHEMATIC is the only entry added to it here.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.f_256833_, "kimetsucraft");
    public static final DeferredRegister<TrunkPlacerType<?>> TRUNK_PLACERS =
            DeferredRegister.create(Registries.TRUNK_PLACER_TYPE, "kimetsucraft");
    public static final DeferredRegister<FoliagePlacerType<?>> FOLIAGE_PLACERS =
            DeferredRegister.create(Registries.FOLIAGE_PLACER_TYPE, "kimetsucraft");
    public static final DeferredRegister<TreeDecoratorType<?>> TREE_DECORATORS =
            DeferredRegister.create(Registries.TREE_DECORATOR_TYPE, "kimetsucraft");

    /**
     * WisteriaSchematicFeature::new serves as the supplier, so the instance is created at
     * registration time, and the type parameter ties this feature to
     * WisteriaSchematicFeature.Config.
     */
    public static final RegistryObject<Feature<WisteriaSchematicFeature.Config>> WISTERIA_SCHEMATIC =
            FEATURES.register("wisteria_schematic", WisteriaSchematicFeature::new);

    /**
     * Each placer or decorator type wraps its class's CODEC, so tree configurations can name the
     * placer by its registered id, such as kimetsucraft:wisteria_trunk, and be decoded from data.
     */
    public static final RegistryObject<TrunkPlacerType<WisteriaTrunkPlacer>> WISTERIA_TRUNK =
            TRUNK_PLACERS.register("wisteria_trunk", () -> new TrunkPlacerType<>(WisteriaTrunkPlacer.CODEC));
    public static final RegistryObject<TrunkPlacerType<WisteriaMediumTrunkPlacer>> WISTERIA_MEDIUM_TRUNK =
            TRUNK_PLACERS.register("wisteria_medium_trunk", () -> new TrunkPlacerType<>(WisteriaMediumTrunkPlacer.CODEC));
    public static final RegistryObject<TrunkPlacerType<WisteriaGrandTrunkPlacer>> WISTERIA_GRAND_TRUNK =
            TRUNK_PLACERS.register("wisteria_grand_trunk", () -> new TrunkPlacerType<>(WisteriaGrandTrunkPlacer.CODEC));
    public static final RegistryObject<FoliagePlacerType<WisteriaFoliagePlacer>> WISTERIA_FOLIAGE =
            FOLIAGE_PLACERS.register("wisteria_foliage", () -> new FoliagePlacerType<>(WisteriaFoliagePlacer.CODEC));
    public static final RegistryObject<TreeDecoratorType<HangingWisteriaDecorator>> HANGING_WISTERIA =
            TREE_DECORATORS.register("hanging_wisteria", () -> new TreeDecoratorType<>(HangingWisteriaDecorator.CODEC));
}
