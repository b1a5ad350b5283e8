// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.core.particles;

public class ParticleTypes {
}
