// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components;

public class Button {
}
