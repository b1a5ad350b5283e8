/*
 * Listens on the Forge event bus for server players logging out, dying or changing dimension, and
 * clears per-player technique state each time. Every handler stops the technique animation, clears
 * thunderclap chain state and strips three step-height modifiers. Logout additionally resets the
 * sync throttle, and passes false to clearState where death and dimension change pass true. Events
 * whose entity is not a ServerPlayer are ignored.
 */
package io.github.dramebex.kimetsucraft.server;

import io.github.dramebex.kimetsucraft.network.SyncThrottle;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderclapChainSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.flame.FlameTechniques;
import io.github.dramebex.kimetsucraft.technique.water.WaterTechniques;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-player server cleanup при lifecycle events.
 *
 * <p>Stop {@code TechniqueAnimations.stopAnimation} + reset {@code SyncThrottle} (только logout)
 * + {@code ThunderclapChainSystem.clearState} + Rengoku step cleanup при
 * logout / death / dimension change.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerPlayerCleanupHandler {
    private ServerPlayerCleanupHandler() {}

    // ====================================================================
    // Player logout cleanup
    // ====================================================================

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // The UUID is needed only for SyncThrottle.reset, which is keyed by it.
        UUID id = sp.m_20148_();
        TechniqueAnimations.stopAnimation(sp);
        // Only logout resets the throttle; after death or a dimension change the throttle state
        // for this UUID is kept.
        SyncThrottle.reset(id);
        ThunderclapChainSystem.clearState(sp, false);
        cleanupRengokuStep(sp);
    }

    // ====================================================================
    // Death cleanup
    // ====================================================================

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // LivingDeathEvent fires for every living entity, so this check limits cleanup to server
        // players.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        TechniqueAnimations.stopAnimation(sp);
        ThunderclapChainSystem.clearState(sp, true);
        cleanupRengokuStep(sp);
    }

    // ====================================================================
    // Dimension change cleanup
    // ====================================================================

    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        TechniqueAnimations.stopAnimation(sp);
        ThunderclapChainSystem.clearState(sp, true);
        cleanupRengokuStep(sp);
    }

    /**
     * Remove all technique step height bonuses (flame, water).
     * Called on logout/death/dimension change.
     */
    private static void cleanupRengokuStep(ServerPlayer sp) {
        // Returns early when the player has no step-height attribute instance, since there is then
        // nothing to remove.
        AttributeInstance stepAttr = sp.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (stepAttr == null) return;
        // Removes all three technique modifiers by UUID whichever technique added them, so a bonus
        // left by any flame or water step technique is cleared.
        stepAttr.m_22120_(FlameTechniques.RENGOKU_STEP_UUID);
        stepAttr.m_22120_(WaterTechniques.CONSTANT_FLUX_STEP_UUID);
        stepAttr.m_22120_(WaterTechniques.FLOWING_DANCE_STEP_UUID);
    }
}
