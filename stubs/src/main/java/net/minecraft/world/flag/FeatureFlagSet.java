// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.flag;

/** A set of enabled feature flags; every feature is enabled here. */
public final class FeatureFlagSet {
}
