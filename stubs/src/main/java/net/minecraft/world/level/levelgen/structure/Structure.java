// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.structure;

/** A generated structure (plain). */
public abstract class Structure {
}
