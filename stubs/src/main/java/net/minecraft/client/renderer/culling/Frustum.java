// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
