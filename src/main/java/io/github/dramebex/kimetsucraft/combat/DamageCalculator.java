package io.github.dramebex.kimetsucraft.combat;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.system.StatCurves;

import java.util.List;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class DamageCalculator {
    private DamageCalculator() {}

    /**
     * Call this on the attacker to compute what damage value should be applied.
     */
    public static float calculateOutgoingDamage(LivingEntity attacker, float baseDamage) {
        if (attacker == null || baseDamage <= 0f) return baseDamage;
        return attacker.getCapability(CombatStateProvider.CAPABILITY).map(cap -> {
            return applyOutgoingModifiers(baseDamage, cap);
        }).orElse(baseDamage);
    }

    /**
     * Call this on the target to compute incoming damage after defensive modifiers.
     */
    public static float calculateIncomingDamage(LivingEntity target, float damage) {
        if (target == null || damage <= 0f) return damage;
        return target.getCapability(CombatStateProvider.CAPABILITY).map(cap -> {
            return applyIncomingModifiers(damage, cap);
        }).orElse(damage);
    }

    private static float applyOutgoingModifiers(float damage, ICombatState state) {
        List<DamageModifier> modifiers = state.getDamageModifiers();
        if (modifiers.isEmpty()) return damage;

        // Sum percent changes for OUTGOING modifiers
        float totalPercent = 0f;
        for (DamageModifier mod : modifiers) {
            if (mod.type() == DamageModifierType.OUTGOING) {
                totalPercent += mod.percentChange();
            }
        }

        // Apply cap from config
        if (totalPercent == 0f) return damage;
        float maxBonus = (float) GameplayConfig.COMMON.damageModifierMaxAttackBonus.get().doubleValue();
        float maxReduction = (float) GameplayConfig.COMMON.damageModifierMaxAttackReduction.get().doubleValue();
        if (totalPercent > 0f) {
            totalPercent = Math.min(totalPercent, maxBonus);
        } else {
            totalPercent = Math.max(totalPercent, -maxReduction);
        }

        float multiplier = 1.0f + totalPercent;
        return Math.max(0f, damage * multiplier);
    }

    private static float applyIncomingModifiers(float damage, ICombatState state) {
        List<DamageModifier> modifiers = state.getDamageModifiers();
        if (modifiers.isEmpty()) return damage;

        // Sum percent changes for INCOMING modifiers
        float totalPercent = 0f;
        for (DamageModifier mod : modifiers) {
            if (mod.type() == DamageModifierType.INCOMING) {
                totalPercent += mod.percentChange();
            }
        }

        // Apply cap from config
        if (totalPercent == 0f) return damage;
        float maxBonus = (float) GameplayConfig.COMMON.damageModifierMaxDefenseBonus.get().doubleValue();
        float maxReduction = (float) GameplayConfig.COMMON.damageModifierMaxDefenseReduction.get().doubleValue();
        if (totalPercent < 0f) {
            totalPercent = Math.max(totalPercent, -maxBonus);
        } else {
            totalPercent = Math.min(totalPercent, maxReduction);
        }
        float multiplier = 1.0f + totalPercent;
        return Math.max(0f, damage * multiplier);
    }

    /**
     * Get the current capped outgoing multiplier for an entity.
     */
    public static float getOutgoingMultiplier(LivingEntity entity) {
        if (entity == null) return 1.0f;
        return entity.getCapability(CombatStateProvider.CAPABILITY).map(cap -> {
            float total = 0f;
            for (DamageModifier mod : cap.getDamageModifiers()) {
                if (mod.type() == DamageModifierType.OUTGOING) {
                    total += mod.percentChange();
                }
            }
            float maxBonus = (float) GameplayConfig.COMMON.damageModifierMaxAttackBonus.get().doubleValue();
            float maxReduction = (float) GameplayConfig.COMMON.damageModifierMaxAttackReduction.get().doubleValue();
            if (total > 0f) {
                total = Math.min(total, maxBonus);
            } else {
                total = Math.max(total, -maxReduction);
            }
            return 1.0f + total;
        }).orElse(1.0f);
    }

    /**
     * Get the current capped incoming multiplier for an entity.
     */
    public static float getIncomingMultiplier(LivingEntity entity) {
        if (entity == null) return 1.0f;
        return entity.getCapability(CombatStateProvider.CAPABILITY).map(cap -> {
            float total = 0f;
            for (DamageModifier mod : cap.getDamageModifiers()) {
                if (mod.type() == DamageModifierType.INCOMING) {
                    total += mod.percentChange();
                }
            }
            float maxBonus = (float) GameplayConfig.COMMON.damageModifierMaxDefenseBonus.get().doubleValue();
            float maxReduction = (float) GameplayConfig.COMMON.damageModifierMaxDefenseReduction.get().doubleValue();
            if (total < 0f) {
                total = Math.max(total, -maxBonus);
            } else {
                total = Math.min(total, maxReduction);
            }
            return 1.0f + total;
        }).orElse(1.0f);
    }

    // -----------------------------------------------------------------
    // Armor penetration (from the "dexterity" stat)
    // -----------------------------------------------------------------

    /**
     * Cumulative armor penetration fraction (0..cap) the given attacker's
     * Dexterity value grants. Returns 0 if the attacker has no breath data,
     * the feature flag is off, or dex is 0.
     *
     * A fractional value of 1.0 means "ignore 100% of armor".
     */
    public static float getArmorPenetration(LivingEntity attacker) {
        io.github.dramebex.kimetsucraft.capability.IBreathData data =
            io.github.dramebex.kimetsucraft.capability.BreathDataHelper.get(attacker);
        if (data == null) return 0.0f;
        int dex = data.getStats().getOrDefault(
            io.github.dramebex.kimetsucraft.player.StatType.DEXTERITY, 0);
        return armorPenetrationForDexterity(dex);
    }

    /**
     * Pure calc — no Minecraft side-effects. Returns 0 when the feature
     * flag is off.
     */
    public static float armorPenetrationForDexterity(int dex) {
        if (!GameplayConfig.COMMON.dexArmorPenetrationEnabled.get()) return 0.0f;
        if (dex <= 0) return 0.0f;
        float cap = GameplayConfig.COMMON.dexArmorPenetrationCap.get().floatValue();
        float total = (float) io.github.dramebex.kimetsucraft.system.StatCurves.sumUpTo(
            GameplayConfig.COMMON.dexArmorPenetrationPerPointTable.get(), dex);
        return Math.min(total, cap);
    }

    /**
     * Raises the pre-damage amount so that vanilla armor + enchant reduction,
     * applied with the target's real values, yields the damage that would
     * land if armor and enchant protection were reduced by {@code penetration}.
     *
     * Sources tagged to bypass armor are returned unchanged.
     *
     * @return the (possibly modified) pre-damage amount
     */
    public static float applyArmorPenetration(LivingEntity target,
                                              net.minecraft.world.damagesource.DamageSource source,
                                              float currentAmount,
                                              float penetration) {
        if (penetration <= 0.0f || currentAmount <= 0.0f) return currentAmount;
        // Armor-bypassing sources already skip armor; nothing to penetrate.
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)) return currentAmount;

        float armor = target.m_21230_();
        int enchProt = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44856_(
            target.m_6168_(), source);
        // No reduction to compute against? Nothing to do.
        if (armor <= 0.0f && enchProt <= 0) return currentAmount;

        float toughness = (float) target.m_21133_(
            net.minecraft.world.entity.ai.attributes.Attributes.f_22285_);
        return penetratedPreDamage(currentAmount, armor, toughness, enchProt, penetration);
    }

    /**
     * Pure helper: given the stripped-down vanilla inputs, compute the
     * pre-damage amount whose post-armor final (with the real armor values)
     * matches the penetrated final.
     *
     * Returns the input {@code currentAmount} unchanged if penetration would
     * not raise the final damage.
     */
    public static float penetratedPreDamage(float currentAmount,
                                            float armor,
                                            float toughness,
                                            int enchProt,
                                            float penetration) {
        if (penetration <= 0.0f || currentAmount <= 0.0f) return currentAmount;
        if (armor <= 0.0f && enchProt <= 0) return currentAmount;

        // 1. Final damage with armor and enchant protection reduced by the
        // penetration fraction; this is what the hit should land for.
        float penArmor = armor * (1.0f - penetration);
        float penEnchProt = enchProt * (1.0f - penetration);
        float desiredFinal = applyEnchantReduction(
            net.minecraft.world.damagesource.CombatRules.m_19272_(currentAmount, penArmor, toughness),
            penEnchProt);

        // 2. Check what vanilla would give with the real armor (no pen);
        // if penetration gains nothing, leave the amount as is.
        float origFinal = applyEnchantReduction(
            net.minecraft.world.damagesource.CombatRules.m_19272_(currentAmount, armor, toughness),
            enchProt);
        if (desiredFinal <= origFinal) return currentAmount;

        // 3. Invert the real-armor mitigation to find the boosted pre-damage.
        return invertVanillaMitigation(desiredFinal, armor, toughness, enchProt);
    }

    /**
     * Bisection for pd such that simulateVanilla(pd, armor…) returns
     * `targetFinal`. Mitigation is monotonic in pd, so 20 bisection steps
     * are enough.
     */
    private static float invertVanillaMitigation(float targetFinal,
                                                 float armor,
                                                 float toughness,
                                                 int enchProt) {
        // Degenerate: armor=0, enchProt=0 → identity.
        if (armor <= 0.0f && enchProt <= 0) return targetFinal;

        float lo = targetFinal;          // finalIfVictim(lo) <= targetFinal (no mitigation)
        float hi = targetFinal * 10.0f;  // finalIfVictim(hi) should exceed targetFinal

        // Expand upper bound (at most 5 doublings) until finalIfVictim(hi) reaches the target.
        for (int i = 0; i < 5 && simulateVanilla(hi, armor, toughness, enchProt) < targetFinal; i++) {
            hi *= 2.0f;
        }

        // Bisect.
        for (int i = 0; i < 20; i++) {
            float mid = (lo + hi) * 0.5f;
            float result = simulateVanilla(mid, armor, toughness, enchProt);
            if (result < targetFinal) lo = mid; else hi = mid;
        }
        return (lo + hi) * 0.5f;
    }

    /** Vanilla armor + enchant reduction in one step. */
    public static float simulateVanilla(float preDamage, float armor, float toughness, int enchProt) {
        float afterArmor = net.minecraft.world.damagesource.CombatRules.m_19272_(preDamage, armor, toughness);
        return applyEnchantReduction(afterArmor, enchProt);
    }

    /**
     * Post-armor enchant protection step:
     *   damage × (1 - clamp(enchProt, 0, 20) / 25)
     * Applied after {@link net.minecraft.world.damagesource.CombatRules#m_19272_}.
     */
    private static float applyEnchantReduction(float damage, float enchProt) {
        if (enchProt <= 0.0f) return damage;
        float clamped = Math.min(Math.max(enchProt, 0.0f), 20.0f);
        return damage * (1.0f - clamped / 25.0f);
    }
}
