// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core.registries;

public class Registries {
}
