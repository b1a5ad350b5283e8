// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

}
