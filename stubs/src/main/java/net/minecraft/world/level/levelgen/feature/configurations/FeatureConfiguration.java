// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.feature.configurations;

/** Settings of a feature placement. */
public interface FeatureConfiguration {
}
