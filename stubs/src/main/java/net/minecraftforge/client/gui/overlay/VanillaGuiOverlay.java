// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

// The game's own HUD parts (drawn by nothing here; their ids let the mod tell them apart in RenderGuiOverlayEvent).
public enum VanillaGuiOverlay {
    HOTBAR, PLAYER_HEALTH, JUMP_BAR, EXPERIENCE_BAR;

    private final NamedGuiOverlay type;

    VanillaGuiOverlay() {
        this.type = new NamedGuiOverlay("minecraft:" + name().toLowerCase(Locale.ROOT), (gui, g, pt, w, h) -> { });
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
