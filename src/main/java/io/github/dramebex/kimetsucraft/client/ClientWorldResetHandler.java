/*
 * Clears client-side caches and state when the local player connects to or disconnects from a
 * world, listening for Forge's client network login and logout events. Login resets only the
 * render and effect tuning registries and the dynamic effect types. Logout resets those same
 * registries and then clears per-session state: control and combat mode, client copies of
 * server-sent thunder, run-animation and marks data, the thunder VFX, the skill bar, effect
 * manager internals and the animation drivers. Because the tuning reset runs on both events,
 * overrides cannot carry into the next session from either side.
 */
package io.github.dramebex.kimetsucraft.client;

import io.github.dramebex.kimetsucraft.client.anim.BasicAttackDriver;
import io.github.dramebex.kimetsucraft.client.anim.ClientNpcAnimCache;
import io.github.dramebex.kimetsucraft.client.anim.PlayerAnimClient;
import io.github.dramebex.kimetsucraft.client.anim.SprintAnimLayer;
import io.github.dramebex.kimetsucraft.client.control.ClientControlState;
import io.github.dramebex.kimetsucraft.client.fx.ClientEffectManager;
import io.github.dramebex.kimetsucraft.client.fx.SheetFxGlobalRegistry;
import io.github.dramebex.kimetsucraft.client.fx.SlashFxRegistry;
import io.github.dramebex.kimetsucraft.client.marks.MarksRenderRegistry;
import io.github.dramebex.kimetsucraft.client.render.GeckoRenderTunerRegistry;
import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.DistantThunderVfx;
import io.github.dramebex.kimetsucraft.client.vfx.HeatLightningVfx;
import io.github.dramebex.kimetsucraft.client.vfx.HonoikazuchiDragonVfx;
import io.github.dramebex.kimetsucraft.client.vfx.ThunderParalysisVfx;
import io.github.dramebex.kimetsucraft.client.vfx.ThunderSwarmConeVfx;
import io.github.dramebex.kimetsucraft.client.vfx.ThunderSwarmTrailVfx;
import io.github.dramebex.kimetsucraft.client.vfx.ThunderclapChargeVfx;
import io.github.dramebex.kimetsucraft.network.S2C_DistantThunderTravelState;
import io.github.dramebex.kimetsucraft.network.S2C_PlayerMarks;
import io.github.dramebex.kimetsucraft.network.S2C_TechniqueRunAnim;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderclapState;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ClientPlayerNetworkEvent is posted on the FORGE bus, hence that bus here; Dist.CLIENT keeps the
 * class from being registered on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientWorldResetHandler {

    private ClientWorldResetHandler() {}

    /**
     * Per-session state is not cleared here; that happens on logout, and the login side repeats
     * only the tuning reset.
     */
    @SubscribeEvent
    public static void onLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Start each session from the default render/effect tuning.
        GeckoRenderTunerRegistry.resetToDefaults();
        SlashFxRegistry.resetToDefaults();
        SheetFxGlobalRegistry.resetToDefaults();
        MarksRenderRegistry.resetToDefaults();
        // clearDynamicTypes drops effect types added at runtime, which is separate from
        // ClientEffectManager.reset() below that clears the manager's internal state.
        ClientEffectManager.clearDynamicTypes();
    }

    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Also reset on logout so the next login never sees stale overrides.
        GeckoRenderTunerRegistry.resetToDefaults();
        SlashFxRegistry.resetToDefaults();
        SheetFxGlobalRegistry.resetToDefaults();
        MarksRenderRegistry.resetToDefaults();
        ClientEffectManager.clearDynamicTypes();

        // 1. Clear per-player state that the next login is going to populate
        //    from fresh server messages.
        ClientControlState.reset();
        ClientCombatMode.reset();
        ClientEvents.resetChargingState();
        S2C_ThunderclapState.resetClientState();
        S2C_TechniqueRunAnim.ClientState.reset();
        S2C_DistantThunderTravelState.resetClientState();
        DistantThunderClientMover.reset();

        // 1b. AAA particle effects, only when the particle library is available.
        if (AAAParticlesManager.isAvailable()) {
            ThunderclapChargeVfx.reset();
            ThunderParalysisVfx.reset();
            HeatLightningVfx.reset();
            HonoikazuchiDragonVfx.reset();
            ThunderSwarmTrailVfx.reset();
            ThunderSwarmConeVfx.reset();
            DistantThunderVfx.reset();
        }

        // 2. Skill bar slots / local cooldown copy
        ClientSkillBar.reset();

        // 3. Effect manager internal state
        ClientEffectManager.reset();

        // 4. Mark counters
        S2C_PlayerMarks.ClientMarksState.reset();

        // 5. Animation drivers — each retains client-side state that would
        //    otherwise survive into a fresh world.
        PlayerAnimClient.reset();
        SprintAnimLayer.reset();
        BasicAttackDriver.reset();
        // The NPC animation cache is cleared, not reset, so no cached entry from the old world is
        // kept.
        ClientNpcAnimCache.clear();
    }
}
