// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

public class TooltipFlag {
}
