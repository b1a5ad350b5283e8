// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** How a template is placed (plain). */
public class StructurePlaceSettings {
    public StructurePlaceSettings() {
    }
}
