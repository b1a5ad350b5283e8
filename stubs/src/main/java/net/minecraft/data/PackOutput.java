// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data;

/** Where data generation writes (plain: nothing is written by the stand-in providers). */
public class PackOutput {
}
