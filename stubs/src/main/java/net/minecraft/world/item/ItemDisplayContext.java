// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

/** Where an item is drawn (renderers switch on it). */
public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    GUI
}
