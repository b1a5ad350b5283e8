// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
