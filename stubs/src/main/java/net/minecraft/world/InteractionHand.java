// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
