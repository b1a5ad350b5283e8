/*
 * Recomputes a player's attribute modifiers and stamina cap from their breath choice and the stat
 * points held in the capability. applyAll runs five private steps in a fixed order, each reading
 * the stats map. Each step either writes one UUID-keyed modifier onto a player attribute or, for
 * concentration, updates max stamina on the capability. The modifier steps remove the old modifier
 * before adding the new one, so calling applyAll again replaces values rather than stacking them.
 */
package io.github.dramebex.kimetsucraft.system;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.player.StatType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

public final class StatEffectSystem {
    private StatEffectSystem() {}

    // Stable UUIDs (do not change)
    private static final UUID STAT_HEALTH_UUID = UUID.fromString("b0a986f2-0b27-4a55-8eea-e9baf0f5b1a4");
    // Bonus de santé exclusif au Breath Selection.
    private static final UUID BREATH_HEALTH_BONUS_UUID = UUID.fromString("c8d9e1f2-3a4b-5c6d-7e8f-9a0b1c2d3e4f");
    /**
     * Each apply method removes and re-adds its modifier under its own UUID; if two steps shared
     * one UUID, one step would wipe out the other's modifier.
     */
    private static final UUID STAT_SPEED_UUID = UUID.fromString("5a4a6e77-3fb8-4a3c-b5d9-312a1aa9f0d9");
    private static final UUID STAT_DAMAGE_UUID = UUID.fromString("f1f4a4c7-0e4c-4f7a-915a-8b3e2fa3df21");
    private static final UUID STAT_REACH_UUID = UUID.fromString("2b4a02a2-0c61-4a18-bb2b-7a7e0a7d1a33");

    public static void applyAll(Player player, IPlayerBreathData cap) {
        // A null player or capability makes the whole call a no-op, and a stat missing from the
        // map counts as 0 in every step.
        if (player == null || cap == null) return;
        Map<StatType, Integer> stats = cap.getStats();
        // The breath bonus and vitality both modify the Attributes.f_22276_ instance under
        // separate UUIDs, so either can be replaced without touching the other.
        applyBreathHealthBonus(player, cap);
        applyVitality(player, stats);
        applyDexterity(player, stats);
        applySpeed(player, stats);
        applyReach(player, stats);
        applyConcentration(cap, stats);
    }

    private static void applyBreathHealthBonus(Player player, IPlayerBreathData cap) {
        // Pas de bonus si aucun souffle.
        double bonus = 0.0D;
        // Only a bonus above zero is added, so a zero or negative config value leaves no modifier,
        // unlike vitality, which also re-adds negative totals.
        if (cap.getBreath() != BreathType.NONE) {
            bonus = GameplayConfig.COMMON.breathSelectionHealthBonus.get();
        }

        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        if (inst == null) return;

        // The modifier is removed even when no breath is selected, so clearing the breath drops a
        // bonus that was granted earlier.
        inst.m_22120_(BREATH_HEALTH_BONUS_UUID);
        if (bonus > 0.0D) {
            inst.m_22125_(new AttributeModifier(
                    BREATH_HEALTH_BONUS_UUID,
                    "kimetsucraft:breath_selection_health",
                    bonus,
                    AttributeModifier.Operation.ADDITION
            ));
        }

        float max = player.m_21233_();
        if (player.m_21223_() > max) player.m_21153_(max);
    }

    private static void applyVitality(Player player, Map<StatType, Integer> stats) {
        int vit = stats.getOrDefault(StatType.VITALITY, 0);
        // The count is clamped to 0..12 (15 becomes 12, -3 becomes 0) before it is passed with the
        // per-point table to StatCurves.sumUpTo.
        if (vit < 0) vit = 0;
        if (vit > 12) vit = 12;

        double bonus = StatCurves.sumUpTo(GameplayConfig.COMMON.vitalityHealthPerPointTable.get(), vit);

        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        if (inst == null) return;
        inst.m_22120_(STAT_HEALTH_UUID);
        if (bonus != 0.0D) {
            inst.m_22125_(new AttributeModifier(
                    STAT_HEALTH_UUID,
                    "kimetsucraft:stat_vitality_health",
                    bonus,
                    AttributeModifier.Operation.ADDITION
            ));
        }

        // Clamp current health to max
        float max = player.m_21233_();
        if (player.m_21223_() > max) player.m_21153_(max);
    }

    private static void applyDexterity(Player player, Map<StatType, Integer> stats) {
        // Buffs de dégâts retirés (plus d'ATTACK_DAMAGE). On retire tout résidu.
        AttributeInstance inst = player.m_21051_(Attributes.f_22281_);
        if (inst == null) return;
        inst.m_22120_(STAT_DAMAGE_UUID);
    }

    private static void applySpeed(Player player, Map<StatType, Integer> stats) {
        int spd = stats.getOrDefault(StatType.SPEED, 0);
        if (spd < 0) spd = 0;
        if (spd > 12) spd = 12;

        // MULTIPLY_TOTAL scales the final value by 1 plus this amount, so a sum of 0.1 gives 110%
        // rather than a flat +0.1.
        double mult = StatCurves.sumUpTo(GameplayConfig.COMMON.speedMultiplierPerPointTable.get(), spd);

        AttributeInstance inst = player.m_21051_(Attributes.f_22279_);
        if (inst == null) return;

        inst.m_22120_(STAT_SPEED_UUID);
        if (mult != 0.0D) {
            inst.m_22125_(new AttributeModifier(
                    STAT_SPEED_UUID,
                    "kimetsucraft:stat_speed",
                    mult,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
    }

    private static void applyReach(Player player, Map<StatType, Integer> stats) {
        int r = stats.getOrDefault(StatType.RANGE, 0);
        if (r < 0) r = 0;
        if (r > 12) r = 12;

        double bonus = StatCurves.sumUpTo(GameplayConfig.COMMON.reachBlocksPerPointTable.get(), r);

        Attribute attr = ForgeMod.ENTITY_REACH.get();
        AttributeInstance inst = player.m_21051_(attr);
        // A player with no reach attribute instance skips this step without error.
        if (inst == null) return;

        inst.m_22120_(STAT_REACH_UUID);
        if (bonus != 0.0D) {
            inst.m_22125_(new AttributeModifier(
                    STAT_REACH_UUID,
                    "kimetsucraft:stat_reach",
                    bonus,
                    AttributeModifier.Operation.ADDITION
            ));
        }
    }

    private static void applyConcentration(IPlayerBreathData cap, Map<StatType, Integer> stats) {
        int c = stats.getOrDefault(StatType.CONCENTRATION, 0);
        if (c < 0) c = 0;
        if (c > 12) c = 12;

        double base = GameplayConfig.COMMON.baseStaminaMax.get();
        // For example, a base of 20 and a table sum of 10 give a max of 30.
        float newMax = (float) (base + StatCurves.sumUpTo(GameplayConfig.COMMON.staminaPerConcentrationTable.get(), c));

        // The comparison is exact. When the max changes, stamina above the new max is cut down to
        // it, so 40 with a max of 30 becomes 30.
        if (cap.getMaxStamina() != newMax) {
            cap.setMaxStamina(newMax);
            if (cap.getStamina() > newMax) cap.setStamina(newMax);
        }
    }
}
