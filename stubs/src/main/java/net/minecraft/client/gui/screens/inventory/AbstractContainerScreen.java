// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
