// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.model;

public class HumanoidModel<T> {
}
