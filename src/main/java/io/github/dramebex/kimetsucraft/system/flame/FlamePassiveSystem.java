package io.github.dramebex.kimetsucraft.system.flame;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.network.KCNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Flame Breathing Passive System - "Hồn Lửa" (Flame Soul).
 *
 * Mechanic:
 * - Passive stacks grow when player uses Flame techniques (max 20)
 * - Damage bonus: +2% per stack (+40% max)
 * - Stamina cost reduction: -2% per stack (-40% max)
 * - Cooldown reduction: -1% per stack (-20% max)
 * - Decay: 3s no use = lose stacks, weak decay (1 → 3 → 5 stacks/cycle)
 * - Taking damage resets decay timer (not stacks)
 * - Death resets everything (0 stacks)
 */
public final class FlamePassiveSystem {

    private FlamePassiveSystem() {}

    // ─── Constants ─────────────────────────────────────────────────────
    public static final int MAX_STACKS = 20;
    public static final float DAMAGE_PER_STACK = 0.02f;           // 2% per stack = +40% max
    public static final float STAMINA_REDUCTION_PER_STACK = 0.02f; // -2% per stack = -40% max
    public static final float COOLDOWN_REDUCTION_PER_STACK = 0.01f; // -1% per stack = -20% max

    public static final int DECAY_DELAY_TICKS = 60;    // 3 seconds
    public static final int DECAY_WARNING_TICKS = 20;  // 1 second warning before decay
    public static final float PARTICLES_PER_STACK = 0.67f; // 0-13 particles at 20 stacks

    // Visual constants
    public static final float EYE_GLOW_PER_STACK = 0.05f;

    // ─── Server-side data storage ───────────────────────────────────────
    private static final Map<UUID, FlamePassiveData> PLAYER_DATA = new ConcurrentHashMap<>();

    /**
     * Per-player passive data.
     */
    public static class FlamePassiveData {
        public int stacks = 0;
        public int ticksSinceLastMaintenance = 0;
        public boolean isDecaying = false;   // Currently in decay warning phase
        public int decayChainCount = 0;      // Number of consecutive decays (reset on technique hit or stack change)

        /**
         * Get damage multiplier based on stacks.
         * @return 1.0 = no bonus, 1.20 = +20% damage, 1.40 = +40% max
         */
        public float getDamageMultiplier() {
            return 1.0f + (stacks * DAMAGE_PER_STACK);
        }

        /**
         * Get stamina cost multiplier (lower is better).
         * @return 1.0 = no reduction, 0.80 = -20% stamina cost
         */
        public float getStaminaCostMultiplier() {
            return Math.max(0.0f, 1.0f - (stacks * STAMINA_REDUCTION_PER_STACK));
        }

        /**
         * Get cooldown multiplier based on stacks.
         * @return 1.0 = no reduction, 0.90 = -10% cooldown
         */
        public float getCooldownMultiplier() {
            return Math.max(0.0f, 1.0f - (stacks * COOLDOWN_REDUCTION_PER_STACK));
        }

        /**
         * Get ticks remaining until decay warning starts.
         */
        public int getTicksUntilWarning() {
            return Math.max(0, DECAY_DELAY_TICKS - DECAY_WARNING_TICKS - ticksSinceLastMaintenance);
        }

        /**
         * Get ticks remaining until decay completes.
         */
        public int getTicksUntilDecay() {
            return Math.max(0, DECAY_DELAY_TICKS - ticksSinceLastMaintenance);
        }

        /**
         * Check if player is in warning phase (about to decay).
         */
        public boolean isInWarningPhase() {
            return stacks > 0 && ticksSinceLastMaintenance >= DECAY_DELAY_TICKS - DECAY_WARNING_TICKS;
        }

        /**
         * Get the number of stacks to lose in the next decay.
         * Weak decay: 1 → 3 → 5 → 5 → 5 (per chain)
         */
        public int getStacksToLose() {
            return switch (decayChainCount) {
                case 0 -> 1;  // First decay: only 1 stack
                case 1 -> 3;  // Second decay: 3 stacks
                default -> 5; // Third+ decay: 5 stacks
            };
        }
    }

    // ─── Public API ─────────────────────────────────────────────────────

    /**
     * Get passive data for a player.
     */
    public static FlamePassiveData getData(Player player) {
        return PLAYER_DATA.computeIfAbsent(player.m_20148_(), k -> new FlamePassiveData());
    }

    /**
     * Get current stacks for a player.
     */
    public static int getStacks(Player player) {
        return getData(player).stacks;
    }

    /**
     * Get damage multiplier for a player.
     * Use this when calculating technique damage.
     * Only applies if player is currently using Flame Breathing.
     */
    public static float getDamageMultiplier(Player player) {
        if (!isFlameBreather(player)) return 1.0f;
        return getData(player).getDamageMultiplier();
    }

    /**
     * Get stamina cost multiplier for a player.
     * Lower value = lower stamina cost.
     * Only applies if player is currently using Flame Breathing.
     */
    public static float getStaminaCostMultiplier(Player player) {
        if (!isFlameBreather(player)) return 1.0f;
        return getData(player).getStaminaCostMultiplier();
    }

    /**
     * Get cooldown multiplier for a player.
     * Lower value = lower cooldown.
     * Only applies if player is currently using Flame Breathing.
     */
    public static float getCooldownMultiplier(Player player) {
        if (!isFlameBreather(player)) return 1.0f;
        return getData(player).getCooldownMultiplier();
    }

    /**
     * Called when a Flame Breathing technique successfully hits an enemy.
     * Gains +1 stack (up to max).
     */
    public static void onTechniqueHit(Player player) {
        if (!isFlameBreather(player)) return;

        FlamePassiveData data = getData(player);
        if (data.stacks < MAX_STACKS) {
            data.stacks++;
        }
        data.ticksSinceLastMaintenance = 0;
        data.isDecaying = false;
        data.decayChainCount = 0;  // Reset decay chain when maintained

        syncToClient(player);
    }

    /**
     * Called when player takes damage.
     * Resets decay timer and maintenance timer, but does NOT remove stacks.
     */
    public static void onDamageReceived(Player player) {
        if (!isFlameBreather(player)) return;

        FlamePassiveData data = getData(player);
        if (data.stacks > 0) {
            data.ticksSinceLastMaintenance = 0;
            data.isDecaying = false;
            // Note: decayChainCount is NOT reset here - only reset when using techniques
            syncToClient(player);
        }
    }

    /**
     * Called every server tick for each online player.
     * Handles decay logic.
     */
    public static void tick(Player player) {
        if (!isFlameBreather(player)) {
            // Clean up data if player switched breath
            FlamePassiveData data = PLAYER_DATA.get(player.m_20148_());
            if (data != null && data.stacks > 0) {
                data.stacks = 0;
                data.ticksSinceLastMaintenance = 0;
                data.isDecaying = false;
                data.decayChainCount = 0;
                syncToClient(player);
            }
            return;
        }

        FlamePassiveData data = getData(player);
        if (data.stacks <= 0) return;

        data.ticksSinceLastMaintenance++;

        // Check for decay
        if (data.ticksSinceLastMaintenance >= DECAY_DELAY_TICKS) {
            // Lose stacks based on decay chain count (weak decay: 1 → 3 → 5)
            int toLose = data.getStacksToLose();
            data.stacks = Math.max(0, data.stacks - toLose);
            data.ticksSinceLastMaintenance = 0;
            data.isDecaying = false;
            data.decayChainCount++;  // Increment for next decay
            syncToClient(player);
        } else if (data.ticksSinceLastMaintenance >= DECAY_DELAY_TICKS - DECAY_WARNING_TICKS) {
            // Entering warning phase
            if (!data.isDecaying) {
                data.isDecaying = true;
                syncToClient(player);
            }
        }
    }

    /**
     * Add stacks directly (for special abilities or items).
     */
    public static void addStacks(Player player, int amount) {
        if (!isFlameBreather(player)) return;
        if (amount <= 0) return;

        FlamePassiveData data = getData(player);
        data.stacks = Math.min(MAX_STACKS, data.stacks + amount);
        data.ticksSinceLastMaintenance = 0;
        data.isDecaying = false;
        data.decayChainCount = 0;

        syncToClient(player);
    }

    /**
     * Set stacks directly (for special abilities or commands).
     */
    public static void setStacks(Player player, int stacks) {
        FlamePassiveData data = getData(player);
        data.stacks = Math.max(0, Math.min(MAX_STACKS, stacks));
        data.ticksSinceLastMaintenance = 0;
        data.isDecaying = false;
        data.decayChainCount = 0;

        syncToClient(player);
    }

    /**
     * Clear data on logout.
     */
    public static void clearData(Player player) {
        PLAYER_DATA.remove(player.m_20148_());
    }

    /**
     * Reset stacks completely (on death or breath change).
     */
    public static void resetStacks(Player player) {
        FlamePassiveData data = getData(player);
        data.stacks = 0;
        data.ticksSinceLastMaintenance = 0;
        data.isDecaying = false;
        data.decayChainCount = 0;

        syncToClient(player);
    }

    /**
     * Set data directly from synced values (no packet is sent).
     */
    public static void setSyncedData(Player player, int stacks, int ticks, boolean decaying) {
        FlamePassiveData data = getData(player);
        data.stacks = stacks;
        data.ticksSinceLastMaintenance = ticks;
        data.isDecaying = decaying;
    }

    // ─── Helpers ────────────────────────────────────────────────────────

    private static boolean isFlameBreather(Player player) {
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(c -> ((IPlayerBreathData) c).getBreath() == BreathType.FLAME)
                .orElse(false);
    }

    private static void syncToClient(Player player) {
        if (player instanceof ServerPlayer sp) {
            FlamePassiveData data = getData(player);
            KCNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new S2C_FlamePassiveSync(data.stacks, data.ticksSinceLastMaintenance, data.isDecaying)
            );
        }
    }
}
