// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.resources;

public class ResourceKey<T> {
}
