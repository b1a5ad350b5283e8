/*
 * Registers the mod's five HUD layers (skill bar, stamina, charge, water passive and flame
 * passive) with Forge during client overlay registration, each placed above the vanilla overlays.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveHud;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Uses the mod bus because overlay registration is a mod-lifecycle event; Dist.CLIENT keeps this
 * class off dedicated servers.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientOverlayEvents {
    private ClientOverlayEvents() {}

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent e) {
        // Each registerAboveAll call stacks on top of the earlier ones, so entries lower in this
        // list draw over those above them.
        e.registerAboveAll("skill_bar", new SkillBarOverlay());
        e.registerAboveAll("stamina_bar", new StaminaOverlay());
        e.registerAboveAll("charge_bar", new ChargeBarOverlay());
        e.registerAboveAll("water_passive", new WaterPassiveClientEvents());
        e.registerAboveAll("flame_passive", new FlamePassiveHud());
    }
}
