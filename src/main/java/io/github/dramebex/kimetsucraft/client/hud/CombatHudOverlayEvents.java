/*
 * Hides the vanilla hotbar when combat mode and the integrated-HUD preference are both on, by
 * cancelling its pre-render event; both flags are read every frame, so toggling either applies on
 * the next frame.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import io.github.dramebex.kimetsucraft.client.ClientCombatMode;
import io.github.dramebex.kimetsucraft.client.ClientHudConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels vanilla hotbar rendering when combat mode is on and the player prefers
 * the integrated combat HUD.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CombatHudOverlayEvents {

    private CombatHudOverlayEvents() {}

    @SubscribeEvent
    public static void onHotbarOverlay(RenderGuiOverlayEvent.Pre event) {
        // The Pre event fires for every GUI overlay, so all overlays except the hotbar pass
        // through untouched.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        if (!ClientCombatMode.isCombatMode()) {
            return;
        }
        if (!ClientHudConfig.isIntegratedCombatHud()) {
            return;
        }
        // Cancelling skips the vanilla hotbar draw for this frame only.
        event.setCanceled(true);
    }
}
