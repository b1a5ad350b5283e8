// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.feature.treedecorators;

public class TreeDecorator {
}
