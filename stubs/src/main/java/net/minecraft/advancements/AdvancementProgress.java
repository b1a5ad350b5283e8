// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.advancements;

public class AdvancementProgress {
}
