// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.vehicle;

public class AbstractMinecart {
}
