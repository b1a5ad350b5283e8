package io.github.dramebex.kimetsucraft.combat;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Public API for external systems to add/remove damage modifiers.
 * Methods that add or remove modifiers only act on the server side.
 *
 * <p>Example usage:</p>
 * <pre>
 * // On skill cast:
 * UUID id = DamageModifierApi.addAttackBonus(player, "some_skill", 0.50f, 200);
 *
 * // On skill end:
 * DamageModifierApi.removeModifier(player, id);
 * </pre>
 */
public final class DamageModifierApi {

    private DamageModifierApi() {
    }

    // ======================== Attack (Outgoing) Modifiers ========================

    /**
     * Adds an attack bonus (increases outgoing damage).
     *
     * @param entity     The entity (usually a player)
     * @param source     The source identifier
     * @param percent    The bonus percentage (0.50 = 50% bonus), must be positive
     * @param durationTicks The duration in ticks, must be positive
     * @return The UUID of the created modifier, or null if failed
     */
    public static UUID addAttackBonus(LivingEntity entity, String source, float percent, int durationTicks) {
        if (entity == null || entity.m_9236_().f_46443_) return null;
        if (percent <= 0 || durationTicks <= 0) return null;

        int currentTick = getCurrentTick(entity);
        DamageModifier mod = DamageModifier.create(
            source,
            DamageModifierType.OUTGOING,
            percent,  // Positive = increase damage
            durationTicks,
            currentTick
        );

        return applyModifier(entity, mod);
    }

    /**
     * Adds an attack reduction (decreases outgoing damage).
     *
     * @param entity     The entity (usually a player)
     * @param source     The source identifier
     * @param percent    The reduction percentage (0.50 = 50% reduction), must be positive
     * @param durationTicks The duration in ticks, must be positive
     * @return The UUID of the created modifier, or null if failed
     */
    public static UUID addAttackReduction(LivingEntity entity, String source, float percent, int durationTicks) {
        if (entity == null || entity.m_9236_().f_46443_) return null;
        if (percent <= 0 || durationTicks <= 0) return null;

        int currentTick = getCurrentTick(entity);
        DamageModifier mod = DamageModifier.create(
            source,
            DamageModifierType.OUTGOING,
            -percent,  // Negative = reduce damage
            durationTicks,
            currentTick
        );

        return applyModifier(entity, mod);
    }

    // ======================== Defense (Incoming) Modifiers ========================

    /**
     * Adds a defense bonus (reduces incoming damage).
     *
     * @param entity     The entity (usually a player)
     * @param source     The source identifier
     * @param percent    The reduction percentage (0.50 = 50% reduction), must be positive
     * @param durationTicks The duration in ticks, must be positive
     * @return The UUID of the created modifier, or null if failed
     */
    public static UUID addDefenseBonus(LivingEntity entity, String source, float percent, int durationTicks) {
        if (entity == null || entity.m_9236_().f_46443_) return null;
        if (percent <= 0 || durationTicks <= 0) return null;

        int currentTick = getCurrentTick(entity);
        DamageModifier mod = DamageModifier.create(
            source,
            DamageModifierType.INCOMING,
            -percent,  // Negative = reduce incoming damage
            durationTicks,
            currentTick
        );

        return applyModifier(entity, mod);
    }

    /**
     * Adds a defense reduction (increases incoming damage).
     *
     * @param entity     The entity (usually a player)
     * @param source     The source identifier
     * @param percent    The increase percentage (0.50 = 50% more damage), must be positive
     * @param durationTicks The duration in ticks, must be positive
     * @return The UUID of the created modifier, or null if failed
     */
    public static UUID addDefenseReduction(LivingEntity entity, String source, float percent, int durationTicks) {
        if (entity == null || entity.m_9236_().f_46443_) return null;
        if (percent <= 0 || durationTicks <= 0) return null;

        int currentTick = getCurrentTick(entity);
        DamageModifier mod = DamageModifier.create(
            source,
            DamageModifierType.INCOMING,
            percent,  // Positive = increase incoming damage
            durationTicks,
            currentTick
        );

        return applyModifier(entity, mod);
    }

    // ======================== Modifier Removal ========================

    /**
     * Removes a specific modifier by its UUID.
     *
     * @param entity The entity
     * @param id     The UUID of the modifier to remove
     * @return true if a modifier was removed
     */
    public static boolean removeModifier(LivingEntity entity, UUID id) {
        if (entity == null || id == null || entity.m_9236_().f_46443_) return false;
        return entity.getCapability(CombatStateProvider.CAPABILITY)
            .map(cap -> cap.removeDamageModifier(id))
            .orElse(false);
    }

    /**
     * Removes all modifiers from a specific source.
     *
     * @param entity The entity
     * @param source The source identifier
     * @return The number of modifiers removed
     */
    public static int removeModifiersBySource(LivingEntity entity, String source) {
        if (entity == null || source == null || entity.m_9236_().f_46443_) return 0;
        return entity.getCapability(CombatStateProvider.CAPABILITY)
            .map(cap -> cap.removeDamageModifiersBySource(source))
            .orElse(0);
    }

    /**
     * Clears all damage modifiers from an entity.
     *
     * @param entity The entity
     */
    public static void clearAllModifiers(LivingEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_) return;
        entity.getCapability(CombatStateProvider.CAPABILITY)
            .ifPresent(ICombatState::clearAllDamageModifiers);
    }

    // ======================== Queries ========================

    /**
     * Checks if entity has any modifiers from a specific source.
     *
     * @param entity The entity
     * @param source The source identifier
     * @return true if has modifiers from this source
     */
    public static boolean hasModifierFromSource(LivingEntity entity, String source) {
        if (entity == null || source == null) return false;
        return entity.getCapability(CombatStateProvider.CAPABILITY)
            .map(cap -> cap.getDamageModifiers().stream()
                .anyMatch(m -> source.equals(m.source())))
            .orElse(false);
    }

    /**
     * Returns the current outgoing damage multiplier as computed by DamageCalculator.
     *
     * @param entity The entity
     * @return The combined attack multiplier
     */
    public static float getAttackMultiplier(LivingEntity entity) {
        return DamageCalculator.getOutgoingMultiplier(entity);
    }

    /**
     * Returns the current incoming damage multiplier as computed by DamageCalculator.
     *
     * @param entity The entity
     * @return The combined defense multiplier
     */
    public static float getDefenseMultiplier(LivingEntity entity) {
        return DamageCalculator.getIncomingMultiplier(entity);
    }

    // ======================== Private Helpers ========================

    private static int getCurrentTick(LivingEntity entity) {
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_7654_().m_129921_();
        }
        return 0;
    }

    private static UUID applyModifier(LivingEntity entity, DamageModifier mod) {
        return entity.getCapability(CombatStateProvider.CAPABILITY)
            .map(cap -> {
                cap.addDamageModifier(mod);
                return mod.id();
            })
            .orElse(null);
    }
}
