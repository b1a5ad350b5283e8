/*
 * Builds the tooltip text for each player stat: a title with the points spent out of 12, the
 * current effect, the gain from the next point, an optional extra line and flavour text. of reads
 * the player's points and pulls per-point tables from GameplayConfig. It turns them into totals
 * with StatCurves.sumUpTo at stats and at stats + 1, and the difference is the next-point gain.
 * trim formats every number to at most two decimals.
 */
package io.github.dramebex.kimetsucraft.player;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.system.StatCurves;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderPassiveSystem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public final class StatDescriptions {

    private StatDescriptions() {
    }

    /**
     * Holds the five lines of one stat tooltip; extra is null for every stat except Concentration
     * when the breath is THUNDER.
     */
    public record StatTooltip(
            String title,
            String current,
            String next,
            String extra,
            String lore
    ) {
    }

    /**
     * The switch has no default, so a new StatType constant fails to compile until it gets a title
     * here and a case in of.
     */
    public static String title(StatType stat) {
        return switch (stat) {
            case CONCENTRATION -> "Concentration (Stamina)";
            case DEXTERITY -> "Dexterity (Ability dmg & Armor pen.)";
            case VITALITY -> "Vitality (Health & Hunger)";
            case RANGE -> "Range (Reach)";
            case REGENERATION -> "Regeneration";
            case SPEED -> "Speed (Movement & Jump)";
        };
    }

    public static StatTooltip of(StatType stat, IPlayerBreathData data) {
        // The 12-point cap is fixed here and only affects text: the title shows points against it,
        // and reaching it replaces the next line with Maxed.
        final int max = 12;
        // A missing entry counts as 0 and negative values are clamped to 0, so a stored -3 gives
        // the title suffix 0/12; values above 12 are not clamped, so 14 shows as 14/12.
        int stats = Math.max(0, data.getStats().getOrDefault(stat, 0));
        boolean isMax = stats >= max;

        String title = title(stat) + "  " + stats + "/" + max;

        return switch (stat) {
            case CONCENTRATION -> {
                var g = GameplayConfig.COMMON;

                double baseStamina = g.baseStaminaMax.get();
                List<? extends Number> staminaTable = g.staminaPerConcentrationTable.get();
                List<? extends Number> staminaRegenTable = g.staminaRegenPerSecondPerConcTable.get();

                double baseRegen = g.baseStaminaRegenPerSecond.get();

                double staminaTotal = StatCurves.sumUpTo(staminaTable, stats);
                double regenTotal = StatCurves.sumUpTo(staminaRegenTable, stats);

                // The shown regeneration comes from ThunderPassiveSystem given the breath, the
                // configured base and the table bonus, rather than from a plain sum of the two.
                double regenPerSecond = ThunderPassiveSystem.totalStaminaRegenPerSecond(
                        data.getBreath(),
                        baseRegen,
                        regenTotal
                );

                String current = "Current Upgrade: Max " + trim(baseStamina + staminaTotal)
                        + ", Regen " + trim(regenPerSecond) + "/s";

                String extra = null;
                if (data.getBreath() == BreathType.THUNDER) {
                    // The configured factor is shown as a whole percentage, so 0.25 becomes +25%.
                    int bonusPct = (int) Math.round(TechniqueBalanceConfig.COMMON.thunderBaseStaminaRegenBonusFactor.get() * 100.0D);
                    extra = "Thunder Passive: +" + bonusPct + "% base stamina regeneration";
                }

                String next;
                if (isMax) {
                    next = "Next Upgrade: Maxed";
                } else {
                    // Gains are the difference between the totals at stats + 1 and at stats, so
                    // totals of 20 and 26 print +6 stamina.
                    double deltaStamina = StatCurves.sumUpTo(staminaTable, stats + 1) - staminaTotal;
                    double deltaRegen = StatCurves.sumUpTo(staminaRegenTable, stats + 1) - regenTotal;
                    next = "Next Upgrade: +" + trim(deltaStamina) + " stamina, +" + trim(deltaRegen) + "/s";
                }

                String lore = "Through steady breathing, the user endures longer in battle and enhances their stamina recovery.";
                yield new StatTooltip(title, current, next, extra, lore);
            }

            case DEXTERITY -> {
                var g = GameplayConfig.COMMON;

                List<? extends Number> table = g.dexArmorPenetrationPerPointTable.get();
                double capPen = g.dexArmorPenetrationCap.get();

                // The penetration total is capped before conversion to a percentage, so a table
                // total of 0.35 under a cap of 0.3 shows 30%.
                double totalPen = Math.min(StatCurves.sumUpTo(table, stats), capPen);
                double totalPenPct = totalPen * 100.0;

                String current = "Current Upgrade: " + trim(totalPenPct) + "% armor penetration";

                String next;
                if (isMax) {
                    next = "Next Upgrade: Maxed";
                } else {
                    double nextPen = Math.min(StatCurves.sumUpTo(table, stats + 1), capPen);
                    double nextPct = nextPen * 100.0;
                    double delta = nextPct - totalPenPct;
                    // Once the cap absorbs the next point, delta is 0 and the line shows the cap
                    // instead, so a cap of 0.3 prints Penetration maxed (30%).
                    next = (delta > 0.0)
                            ? "Next Upgrade: +" + trim(delta) + "% armor penetration"
                            : "Next Upgrade: Penetration maxed (" + trim(capPen * 100.0) + "%)";
                }

                String lore = "Increases damage of breathing techniques and penetrates enemy armor. The technique bonus varies depending on each ability. Does not affect basic attacks.";
                yield new StatTooltip(title, current, next, null, lore);
            }

            case RANGE -> {
                var g = GameplayConfig.COMMON;

                List<? extends Number> table = g.reachBlocksPerPointTable.get();
                double total = StatCurves.sumUpTo(table, stats);

                String current = "Current Upgrade: Extra reach +" + trim(total) + " blocks";

                String next = isMax
                        ? "Next Upgrade: Maxed"
                        : "Next Upgrade: +" + trim(StatCurves.sumUpTo(table, stats + 1) - total) + " blocks";

                String lore = "Breathing techniques grant the user finer control over their weapon, extending the reach of their attacks.";
                yield new StatTooltip(title, current, next, null, lore);
            }

            case REGENERATION -> {
                var g = GameplayConfig.COMMON;

                double base = g.baseHealthRegenPerSecond.get();
                List<? extends Number> table = g.regenerationHealthPerPointPerSecondTable.get();
                double bonus = StatCurves.sumUpTo(table, stats);

                double total = base + bonus;

                String current = "Current Upgrade: " + trim(total) + " HP/s";

                String next;
                if (isMax) {
                    next = "Next Upgrade: Maxed";
                } else {
                    // The line shows both the total after the next point and the gain: base 0.1,
                    // bonus 0.05 and gain 0.02 print 0.17 HP/s (+0.02 HP/s).
                    double delta = StatCurves.sumUpTo(table, stats + 1) - bonus;
                    next = "Next Upgrade: " + trim(total + delta) + " HP/s (+" + trim(delta) + " HP/s)";
                }

                String lore = "By controlling blood flow through breathing, the user heals wounds and halts bleeding more effectively.";
                yield new StatTooltip(title, current, next, null, lore);
            }

            case SPEED -> {
                var g = GameplayConfig.COMMON;

                List<? extends Number> multTable = g.speedMultiplierPerPointTable.get();
                List<? extends Number> jumpTable = g.speedJumpVelocityPerPointTable.get();

                double mult = StatCurves.sumUpTo(multTable, stats);
                double jumpBonus = StatCurves.sumUpTo(jumpTable, stats);

                // The jump height is an estimate of 1.25 blocks plus 6.25 blocks per unit of
                // bonus, so a bonus of 0.1 gives 1.875, printed as 1.88.
                double jumpBlocks = 1.25 + (jumpBonus * 6.25);

                String current = "Current Upgrade: +" + trim(mult * 100.0) + "% move speed, jump ~" + trim(jumpBlocks) + " blocks";

                String next;
                if (isMax) {
                    next = "Next Upgrade: Maxed";
                } else {
                    // Move speed shows the gain from the next point while jump shows the new
                    // absolute height, so the two halves of this line use different forms.
                    double deltaMult = StatCurves.sumUpTo(multTable, stats + 1) - mult;
                    double nextJumpBonus = StatCurves.sumUpTo(jumpTable, stats + 1);
                    double nextJumpBlocks = 1.25 + (nextJumpBonus * 6.25);
                    next = "Next Upgrade: +" + trim(deltaMult * 100.0) + "% move speed, jump ~" + trim(nextJumpBlocks) + " blocks";
                }

                String lore = "Focused breathing channels oxygen into the muscles, sharpening the user's agility and reflexes.";
                yield new StatTooltip(title, current, next, null, lore);
            }

            case VITALITY -> {
                var g = GameplayConfig.COMMON;

                List<? extends Number> healthTable = g.vitalityHealthPerPointTable.get();
                List<? extends Number> hungerTable = g.vitalityHungerSlowdownPerPointTable.get();

                double hpTotal = StatCurves.sumUpTo(healthTable, stats);
                double exhTotal = StatCurves.sumUpTo(hungerTable, stats);

                // Hunger is shown as a multiplier of 1 plus the table total, so 0.3 reads 1.3x
                // slower; the next line prints the new multiplier, not the gain.
                String current = "Current Upgrade: +" + trim(hpTotal) + " HP, hunger " + trim(1.0 + exhTotal) + "x slower";

                String next;
                if (isMax) {
                    next = "Next Upgrade: Maxed";
                } else {
                    double deltaHp = StatCurves.sumUpTo(healthTable, stats + 1) - hpTotal;
                    double nextExhTotal = StatCurves.sumUpTo(hungerTable, stats + 1);
                    next = "Next Upgrade: +" + trim(deltaHp) + " HP, hunger " + trim(1.0 + nextExhTotal) + "x slower";
                }

                String lore = "Through disciplined breathing, the user strengthens their body, increasing resilience and overall endurance.";
                yield new StatTooltip(title, current, next, null, lore);
            }
        };
    }

    /**
     * Formats a number for display with at most two decimals, rounding halves up and dropping
     * trailing zeros, so 2.50 prints 2.5 and 3.0 prints 3.
     */
    private static String trim(double v) {
        // Tiny float residue, including -0.0, is treated as zero before formatting.
        if (Math.abs(v) < 1e-9) {
            v = 0.0;
        }
        // Going through Double.toString rounds the printed decimal: 1.005 stays 1.005 and rounds
        // to 1.01, where the exact binary value would round to 1.00; toPlainString keeps 100 from
        // printing as 1E+2.
        BigDecimal bd = new BigDecimal(Double.toString(v)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        String s = bd.toPlainString();
        if (s.equals("-0") || s.equals("-0.0")) {
            s = "0";
        }
        return s;
    }
}
