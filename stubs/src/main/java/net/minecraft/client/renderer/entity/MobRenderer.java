// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer.entity;

public class MobRenderer<T, U> {
}
