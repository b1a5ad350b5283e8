// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.feature;

public class Feature<T> {
}
