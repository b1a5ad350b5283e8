// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.damagesource;

public class DamageSource {
}
