// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
