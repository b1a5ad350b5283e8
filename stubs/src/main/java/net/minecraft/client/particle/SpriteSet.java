// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.particle;

/** Sprites of a particle (none are loaded here). */
public interface SpriteSet {
}
