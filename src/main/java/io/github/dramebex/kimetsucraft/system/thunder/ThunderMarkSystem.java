/*
 * Applies and consumes thunder mark stacks on living entities through MarksApi, reading the
 * current stacks from the marks capability and leaving the arithmetic to ThunderMarkRules.
 * applyMark adds to the active level, capped at the maximum, and rewrites the mark. consumeMarks
 * lowers or clears the mark and, if the target was at the maximum, starts ThunderParalysis. The
 * damage-multiplier methods pass straight through to ThunderMarkRules.
 */
package io.github.dramebex.kimetsucraft.system.thunder;

import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.marks.IPlayerMarks;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarkInstance;
import io.github.dramebex.kimetsucraft.marks.MarksApi;
import io.github.dramebex.kimetsucraft.marks.PlayerMarksProvider;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public final class ThunderMarkSystem {
    private ThunderMarkSystem() {
    }

    public static void applyMark(LivingEntity attacker, LivingEntity target) {
        applyMark(attacker, target, 1);
    }

    public static void applyMark(LivingEntity attacker, LivingEntity target, int amount) {
        // Only living targets on a server level gain stacks, and a paralyzed target gains none
        // while the flag is active.
        if (!(target.m_9236_() instanceof ServerLevel) || !target.m_6084_()) return;
        if (ControlApi.hasActiveFlag(target, ControlFlag.PARALYZED)) return;
        if (amount <= 0) return;

        // The mark is rewritten at the new total, so each application also resets its timer to the
        // full timerTicks.
        MarksApi.apply(target, MarkId.THUNDER,
                ThunderMarkRules.levelAfterApply(activeLevel(target), amount),
                ThunderMarkRules.timerTicks());
    }

    public static int consumeMarks(LivingEntity attacker, LivingEntity target, int cost) {
        return consumeMarks(attacker, target, cost, true);
    }

    /**
     * Same consumption, but paralysis is never started here even at the maximum, so the caller
     * must call applyConfiguredConsumerParalysis itself when it wants it.
     */
    public static int consumeMarksForDelayedParalysis(LivingEntity attacker, LivingEntity target, int cost) {
        return consumeMarks(attacker, target, cost, false);
    }

    private static int consumeMarks(LivingEntity attacker, LivingEntity target, int cost, boolean applyParalysis) {
        int level = activeLevel(target);
        // With no active stacks this returns 0 and changes nothing, and no paralysis is started.
        if (level <= 0) return 0;

        int remaining = ThunderMarkRules.remainingLevel(level, cost);
        // Leftover stacks are written back with a fresh timer; at zero the mark is removed instead
        // of being stored at level 0.
        if (remaining > 0) {
            MarksApi.apply(target, MarkId.THUNDER, remaining, ThunderMarkRules.timerTicks());
        } else {
            MarksApi.clear(target, MarkId.THUNDER);
        }

        // The check uses the level before consumption, so a target at the maximum is paralyzed
        // whatever the cost was.
        if (applyParalysis && ThunderMarkRules.hasMaximumExtras(level)) {
            applyConfiguredConsumerParalysis(attacker, target);
        }
        // The pre-consumption level is returned, which is the value the damage multipliers expect.
        return level;
    }

    public static boolean applyConfiguredConsumerParalysis(LivingEntity attacker, LivingEntity target) {
        // The attacker's ThunderVariant is passed on for the paralysis visual effect.
        return ThunderParalysis.applyFromMarkConsumer(target, ThunderMarkRules.paralysisDurationTicks(),
                ThunderVariant.of(attacker));
    }

    public static float damageMultiplier(int consumedLevel) {
        return ThunderMarkRules.damageMultiplier(consumedLevel);
    }

    public static float damageMultiplier(int consumedLevel, float effectiveness) {
        return ThunderMarkRules.damageMultiplier(consumedLevel, effectiveness);
    }

    public static float eligibleDamageMultiplier(int previousLevel, int cost) {
        return ThunderMarkRules.eligibleDamageMultiplier(previousLevel, cost);
    }

    public static float eligibleDamageMultiplier(int previousLevel, int cost, float effectiveness) {
        return ThunderMarkRules.eligibleDamageMultiplier(previousLevel, cost, effectiveness);
    }

    public static int getMarkLevel(LivingEntity target) {
        return activeLevel(target);
    }

    private static int activeLevel(LivingEntity target) {
        // Targets off a server level always report zero stacks.
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return 0;
        }
        return target.getCapability(PlayerMarksProvider.CAPABILITY)
                .map((IPlayerMarks cap) -> {
                    MarkInstance mark = cap.getAll().get(MarkId.THUNDER);
                    // A mark that is still stored but no longer active at the level's current game
                    // time counts as zero.
                    return mark != null && mark.isActive(level.m_46467_()) ? mark.level() : 0;
                }).orElse(0);
    }
}
