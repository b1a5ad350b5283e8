package io.github.dramebex.kimetsucraft.world.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;

/**
 * Foliage placer for Wisteria trees - creates layered, flat cloud-like canopy
 * Characterized by horizontal layers with irregular silhouette
 */
public class WisteriaFoliagePlacer extends FoliagePlacer {
    public static final Codec<WisteriaFoliagePlacer> CODEC = RecordCodecBuilder.create(instance ->
            m_68573_(instance)
                    .and(IntProvider.m_146545_(0, 16).fieldOf("trunk_height").forGetter(p -> p.trunkHeight))
                    .apply(instance, WisteriaFoliagePlacer::new)
    );

    private final IntProvider trunkHeight;

    public WisteriaFoliagePlacer(IntProvider radius, IntProvider offset, IntProvider trunkHeight) {
        super(radius, offset);
        this.trunkHeight = trunkHeight;
    }

    @Override
    protected FoliagePlacerType<?> m_5897_() {
        return ModFeatures.WISTERIA_FOLIAGE.get();
    }

    @Override
    protected void m_213633_(LevelSimulatedReader level, FoliageSetter blockSetter, RandomSource random,
                                  TreeConfiguration config, int maxFreeTreeHeight, FoliageAttachment attachment,
                                  int foliageHeight, int foliageRadius, int offset) {
        // Create layered foliage - each layer is slightly different
        for (int y = offset; y >= offset - foliageHeight + 1; y--) {
            int layerFromTop = offset - y;

            // Taper the layers - top layers are smaller
            int layerRadius;
            if (layerFromTop == 0) {
                layerRadius = Math.max(1, foliageRadius - 2); // Top layer is smallest
            } else if (layerFromTop == 1) {
                layerRadius = foliageRadius - 1; // Second layer
            } else {
                layerRadius = foliageRadius; // Full radius for bottom layers
            }

            m_225628_(level, blockSetter, random, config, attachment.m_161451_(), layerRadius, y, attachment.m_68590_());
        }
    }

    @Override
    public int m_214116_(RandomSource random, int trunkHeight, TreeConfiguration config) {
        return 3; // 3 layers
    }

    @Override
    protected boolean m_214203_(RandomSource random, int dx, int y, int dz, int range, boolean doubleTrunk) {
        // Create a more irregular, cloud-like silhouette
        int distanceSquared = dx * dx + dz * dz;

        // Outside the radius is skipped
        if (distanceSquared > range * range) {
            return true;
        }

        // Outermost ring has randomness for organic cloud-like shape
        if (distanceSquared > (range - 1) * (range - 1)) {
            return random.m_188503_(10) < 4; // 40% skip chance on outermost ring
        }

        // Next ring inward is slightly irregular
        if (range >= 3 && distanceSquared > (range - 2) * (range - 2)) {
            return random.m_188503_(20) < 3; // 15% skip chance on second ring
        }

        // Core area is solid
        return false;
    }
}
