// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util;

public class Mth {
}
