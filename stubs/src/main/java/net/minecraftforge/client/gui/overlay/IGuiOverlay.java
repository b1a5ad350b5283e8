// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.gui.overlay;

public interface IGuiOverlay {
}
