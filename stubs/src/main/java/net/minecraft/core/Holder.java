// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core;

public class Holder<T> {
}
