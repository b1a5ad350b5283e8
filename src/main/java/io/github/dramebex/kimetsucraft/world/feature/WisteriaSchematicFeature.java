/*
 * Places a wisteria tree during world generation by choosing one schematic name from the
 * configured list and loading it through SchemSchematicLoader. The loaded schematic is handed to
 * SchematicTreePlacer with the NORMAL variant and a random rotation. Placement reports success
 * only when the placer returns a positive count. A schematic that fails to load is logged and
 * counts as a failed placement.
 */
package io.github.dramebex.kimetsucraft.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature that places Wisteria Tree schematics during world generation.
 * Picks a random schematic from the Config's list and places it with a random rotation.
 */
public class WisteriaSchematicFeature extends Feature<WisteriaSchematicFeature.Config> {

    private static final Logger LOGGER = LoggerFactory.getLogger(WisteriaSchematicFeature.class);

    /**
     * Passes Config.CODEC to the base Feature, so configured features of this type are decoded
     * into a Config.
     */
    public WisteriaSchematicFeature() {
        super(Config.CODEC);
    }

    @Override
    public boolean m_142674_(@Nonnull FeaturePlaceContext<Config> context) {
        // The context supplies the config, level, origin and random source, and both random draws
        // below use this one source.
        Config config = context.m_159778_();
        WorldGenLevel worldGenLevel = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();

        // Pick a random schematic from the list
        String fileName = config.schematics.get(random.m_188503_(config.schematics.size()));

        // Load the schematic file
        ParsedSchematic schematic = SchemSchematicLoader.load(fileName);
        // A null result means the named schematic could not be loaded, so returning false skips
        // this placement instead of letting the placer run on nothing.
        if (schematic == null) {
            LOGGER.warn("Failed to load schematic '{}' for worldgen", fileName);
            return false;
        }

        // Variant is always NORMAL
        WisteriaTreeGenerator.Variant variant = WisteriaTreeGenerator.Variant.NORMAL;

        // Random Y rotation
        int rotation = random.m_188503_(4);

        // Place the schematic
        int placed = SchematicTreePlacer.place(worldGenLevel, origin, schematic, variant, rotation);
        // For example, a placer result of 0 yields false even though the schematic loaded.
        return placed > 0;
    }

    /**
     * Both fields are required by the codec, and each string in schematics is passed unchanged to
     * SchemSchematicLoader.load.
     */
    public record Config(List<String> schematics, String variant) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.listOf().fieldOf("schematics").forGetter(Config::schematics),
                Codec.STRING.fieldOf("variant").forGetter(Config::variant)
        ).apply(instance, Config::new));
    }
}
