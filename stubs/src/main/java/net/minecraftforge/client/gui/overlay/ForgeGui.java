// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

// The HUD: overlays add to leftHeight/rightHeight as they stack bars above the hotbar.
public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;
    private List<NamedGuiOverlay> overlays = List.of();
    /** The text the overlays drew in the last frame (the host's hud line prints it). */
    public List<GuiGraphics.DrawnText> hudText = List.of();

    public ForgeGui(Minecraft mc) {
        super(mc);
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    /** The overlays RegisterGuiOverlaysEvent collected, drawn after the game's own in this order. */
    public void setOverlays(List<NamedGuiOverlay> overlays) {
        this.overlays = List.copyOf(overlays);
    }

    /**
     * One frame of the HUD, then the open screen: each overlay between RenderGuiOverlayEvent.Pre (cancelled: skipped)
     * and Post, then RenderGuiEvent.Post. Draws nothing; the overlays and screens compute their state.
     */
    public void renderFrame(float partialTick) {
        Minecraft mc = getMinecraft();
        Window window = mc.m_91268_();
        GuiGraphics g = new GuiGraphics();
        int w = window.m_85445_(), h = window.m_85446_();
        leftHeight = 39;
        rightHeight = 39;
        List<NamedGuiOverlay> all = new ArrayList<>();
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) all.add(v.type());
        all.addAll(overlays);
        for (NamedGuiOverlay overlay : all) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, g, partialTick, overlay))) continue;
            overlay.overlay().render(this, g, partialTick, w, h);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, overlay));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, partialTick));
        hudText = List.copyOf(g.drawnText);
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(g, -1, -1, partialTick);
    }
}
