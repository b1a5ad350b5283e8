// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
