// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

// Posted on the MOD bus; keeps the registered overlays in drawing order.
public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();
    private final String modId;

    public RegisterGuiOverlaysEvent() {
        this("kimetsucraft");
    }

    public RegisterGuiOverlaysEvent(String modId) {
        this.modId = modId;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        overlays.add(new NamedGuiOverlay(modId + ":" + id, overlay));
    }

    public List<NamedGuiOverlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }
}
