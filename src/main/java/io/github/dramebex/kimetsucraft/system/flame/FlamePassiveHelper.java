package io.github.dramebex.kimetsucraft.system.flame;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Helper class that wraps TechniqueHelpers damage methods with Flame Breathing passive multiplier.
 * Use this instead of TechniqueHelpers.damageWithSound to automatically apply stack bonus.
 */
public final class FlamePassiveHelper {

    private FlamePassiveHelper() {}

    /**
     * Deal damage with passive multiplier applied automatically.
     *
     * @param caster The entity dealing damage
     * @param target The target entity
     * @param src The damage source
     * @param baseDamage Base damage before passive multiplier
     * @return true if damage was dealt
     */
    public static boolean flameDamageWithSound(LivingEntity caster, LivingEntity target, DamageSource src, float baseDamage) {
        float finalDamage = applyPassiveMultiplier(caster, baseDamage);
        boolean dealt = TechniqueHelpers.damageWithSound(target, src, finalDamage);
        if (dealt) {
            notifyTechniqueHit(caster);
        }
        return dealt;
    }

    /**
     * Deal damage with passive multiplier applied (no sound).
     */
    public static boolean flameDamage(LivingEntity caster, LivingEntity target, DamageSource src, float baseDamage) {
        float finalDamage = applyPassiveMultiplier(caster, baseDamage);
        boolean dealt = target.m_6469_(src, finalDamage);
        if (dealt) {
            notifyTechniqueHit(caster);
        }
        return dealt;
    }

    /**
     * Apply passive multiplier to base damage.
     * Works for both Player and BaseSlayerNpcEntity.
     */
    public static float applyPassiveMultiplier(LivingEntity caster, float baseDamage) {
        if (caster instanceof BaseSlayerNpcEntity npc) {
            float multiplier = NpcFlamePassiveSystem.getDamageMultiplier(npc);
            return baseDamage * multiplier;
        }
        if (caster instanceof Player player) {
            boolean isFlame = player.getCapability(PlayerBreathProvider.CAPABILITY)
                    .map(c -> ((IPlayerBreathData) c).getBreath() == BreathType.FLAME)
                    .orElse(false);
            if (!isFlame) return baseDamage;
            float multiplier = FlamePassiveSystem.getDamageMultiplier(player);
            return baseDamage * multiplier;
        }
        return baseDamage;
    }

    /**
     * Calculate skill damage with passive multiplier.
     * Combines breath proficiency scaling with passive multiplier.
     *
     * @param caster The entity casting
     * @param baseDamage Raw base damage (e.g., 6.0f)
     * @param damagePerLevel Damage added per average level (e.g., 2.5f)
     * @param cap Breath data capability for level lookup
     * @return Final damage with all multipliers applied
     */
    public static float calculateFlameTechniqueDamage(LivingEntity caster, float baseDamage,
                                                       float damagePerLevel, IBreathData cap) {
        // First apply level-based scaling
        float levelScaledDamage = TechniqueHelpers.calculateTechniqueDamage(baseDamage, damagePerLevel, cap);
        // Then apply passive multiplier
        return applyPassiveMultiplier(caster, levelScaledDamage);
    }

    /**
     * Call this when a technique successfully hits an enemy.
     * Updates the appropriate passive system (player or NPC).
     */
    public static void notifyTechniqueHit(LivingEntity caster) {
        if (caster instanceof BaseSlayerNpcEntity npc) {
            NpcFlamePassiveSystem.onTechniqueHit(npc);
        } else if (caster instanceof Player player) {
            FlamePassiveSystem.onTechniqueHit(player);
        }
    }

    /**
     * Deal damage with already-calculated final damage (no additional multiplier).
     * Use when damage has already been scaled via calculateFlameTechniqueDamage.
     */
    public static boolean flameDamageWithSoundNoMultiplier(LivingEntity caster, LivingEntity target,
                                                            DamageSource src, float finalDamage) {
        boolean dealt = TechniqueHelpers.damageWithSound(target, src, finalDamage);
        if (dealt) {
            notifyTechniqueHit(caster);
        }
        return dealt;
    }

    /**
     * Deal damage with already-calculated final damage (no additional multiplier, no sound).
     */
    public static boolean flameDamageNoMultiplier(LivingEntity caster, LivingEntity target,
                                                   DamageSource src, float finalDamage) {
        boolean dealt = target.m_6469_(src, finalDamage);
        if (dealt) {
            notifyTechniqueHit(caster);
        }
        return dealt;
    }

    /**
     * Check if player has active passive aura (any stacks).
     * Used for client-side VFX.
     */
    public static boolean hasActiveAura(Player player) {
        return FlamePassiveSystem.getStacks(player) > 0;
    }

    /**
     * Get current stacks for VFX.
     */
    public static int getStacks(Player player) {
        return FlamePassiveSystem.getStacks(player);
    }

    /**
     * Get passive damage bonus percentage for tooltip.
     */
    public static int getDamageBonusPercent(Player player) {
        int stacks = FlamePassiveSystem.getStacks(player);
        return (int) (stacks * FlamePassiveSystem.DAMAGE_PER_STACK * 100);
    }
}
