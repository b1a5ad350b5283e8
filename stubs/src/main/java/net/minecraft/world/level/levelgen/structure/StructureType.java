// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.structure;

public interface StructureType<S extends Structure> {
}
