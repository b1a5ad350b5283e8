/*
 * Static front to one shared managed layer that plays a run animation per player. Callers start it
 * or update its speed each tick and stop it with a short fade, and they prune players who are no
 * longer present.
 */
package io.github.dramebex.kimetsucraft.client.anim;

import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Animation layer that plays the sprint run animation on players. */
public final class SprintAnimLayer extends ManagedPlayerAnimLayer {
    private static final SprintAnimLayer INSTANCE = new SprintAnimLayer();
    /**
     * Ticks used for the fade when a player stops running.
     */
    private static final int EXIT_FADE_TICKS = 5;

    private SprintAnimLayer() {
        // Layer priority 500 with FpvMode.NONE, as passed to ManagedPlayerAnimLayer.
        super(500, FpvMode.NONE);
    }

    public static void ensureRunning(Player player, ResourceLocation animId) {
        ensureRunning(player, animId, 1f);
    }

    /**
     * When the player's animation is already active only its speed is updated, so calling this
     * every tick does not restart the run cycle; otherwise the animation starts at
     * speedMultiplier.
     */
    public static void ensureRunning(Player player, ResourceLocation animId, float speedMultiplier) {
        Object layer = INSTANCE.ensureLayer(player);
        if (INSTANCE.isPlayerActive(player)) {
            PlayerAnimClient.updateSpeedModifier(INSTANCE.getCurrentAnimation(player), speedMultiplier);
            return;
        }
        INSTANCE.setAnimation(layer, animId, speedMultiplier);
    }

    public static void stopFaded(Player player) {
        INSTANCE.stopPlayerFaded(player, EXIT_FADE_TICKS);
    }

    public static void removePlayersNotIn(Set<UUID> playerIds) {
        INSTANCE.removePlayersNotInLayer(playerIds);
    }

    public static void removePlayer(UUID playerId) { INSTANCE.removeLayerPlayer(playerId); }

    public static void reset() { INSTANCE.resetLayer(); }
}
