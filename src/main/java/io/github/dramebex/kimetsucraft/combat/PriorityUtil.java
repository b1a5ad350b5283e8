/*
 * Decides whether an attack of a given priority may affect a living entity by checking the
 * target's combat-state capability. Null targets and targets without the capability are always
 * affected. The overloads without a priority take it from AttackContext. A hit that beats the
 * shield can clear it as a side effect.
 */
package io.github.dramebex.kimetsucraft.combat;

import io.github.dramebex.kimetsucraft.GameplayConfig;

import net.minecraft.world.entity.LivingEntity;

/**
 * Helpers for priority-based interactions.
 *
 * Compares an incoming attack priority against the target's priority shield to decide
 * whether the attack may affect the target.
 */
public final class PriorityUtil {
    private PriorityUtil() {}
    /**
     * Example: a shield of 3 blocks incoming 2 and sends incoming 3 to the tie policy. It lets
     * incoming 5 through, breaking the shield only when both the entity flag and the config flag
     * allow it.
     */
    private static boolean resolveAgainstShield(ICombatState st, int incomingPriority) {
        if (st.getIFramesTicks() > 0) {
            return false;
        }
        int protectedPriority = st.getPriorityShieldPriority();
        if (protectedPriority < 0) {
            return true;
        }
        if (incomingPriority < protectedPriority) {
            return false;
        }
        if (incomingPriority == protectedPriority) {
            return switch (GameplayConfig.COMMON.damageTiePolicy()) {
                case ATTACKER_WINS -> true;
                case DEFENDER_WINS -> false;
            };
        }
        if (st.isAllowShieldBreak() && GameplayConfig.COMMON.allowShieldBreak.get()) {
            st.setPriorityShieldPriority(-1);
            st.setPriorityShieldExpiresTick(0);
        }
        return true;
    }

    public static boolean canAffect(LivingEntity target, int incomingPriority) {
        // Also returns true when the f_46443_ flag of the target's m_9236_() is set, so the shield
        // is never consulted in that case.
        if (target == null || target.m_9236_().f_46443_) return true;
        return target.getCapability(CombatStateProvider.CAPABILITY).map(st ->
                resolveAgainstShield(st, incomingPriority)
        ).orElse(true);
    }

    public static boolean canAffect(LivingEntity target) {
        int incoming = io.github.dramebex.kimetsucraft.combat.AttackContext.getCurrentPriority();
        return canAffect(target, incoming);
    }

    public static boolean shouldDealDamage(LivingEntity target) {
        return canAffect(target);
    }

    public static boolean shouldDealDamage(LivingEntity target, int incomingPriority) {
        return canAffect(target, incomingPriority);
    }
}
