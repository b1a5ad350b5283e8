// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

/** How an item in use looks (only a label here). */
public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR
}
