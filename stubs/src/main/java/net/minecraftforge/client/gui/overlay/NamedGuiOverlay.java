// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.gui.overlay;

// An overlay with its id ("modid:name").
public final class NamedGuiOverlay {
    private final String id;
    private final IGuiOverlay overlay;

    public NamedGuiOverlay(String id, IGuiOverlay overlay) {
        this.id = id;
        this.overlay = overlay;
    }

    public IGuiOverlay overlay() {
        return overlay;
    }

    @Override
    public String toString() {
        return "NamedGuiOverlay[" + id + "]";
    }
}
