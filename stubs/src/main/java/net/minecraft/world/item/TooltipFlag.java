// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

/** Whether a tooltip is built in advanced mode; only passed through here. */
public interface TooltipFlag {
}
