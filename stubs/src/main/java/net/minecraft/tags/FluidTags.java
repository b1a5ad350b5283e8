// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.tags;

public class FluidTags {
}
