/*
 * Static helpers that keep basic-attack immunity on an entity's combat-state capability as a
 * family bitmask with an expiry tick. Callers build a mask with maskOf, pass it to grant, and ask
 * about one family through has, which supplies the current tick. Every method does nothing, or
 * returns false, when the entity is null or lacks the capability.
 */
package io.github.dramebex.kimetsucraft.combat;

import net.minecraft.world.entity.LivingEntity;

/**
 * 기본 공격 면역 API.
 * - 마스크 생성
 * - 기간 지정 / 기간 없는 부여
 * - 면역 해제
 * - 특정 엔티티가 특정 패밀리 기본 공격에 대해 현재 면역인지 질의
 */
public final class BasicAttackImmunityApi {
    private BasicAttackImmunityApi() {}

    /**
     * Null entries are skipped, and an empty or null array gives 0; for example, maskOf(PLAYER,
     * DEMON) gives 1 | 4 = 5.
     */
    public static int maskOf(AttackFamily... families) {
        if (families == null || families.length == 0) {
            return 0;
        }
        int mask = 0;
        for (AttackFamily family : families) {
            if (family != null) {
                mask |= family.bit();
            }
        }
        return mask;
    }

    public static void grant(LivingEntity entity, int familyMask, int durationTicks) {
        // A zero mask, such as the one maskOf returns for no families, grants nothing.
        if (entity == null || familyMask <= 0) {
            return;
        }
        // A grant with no duration ORs the bits into the stored mask and leaves the stored expiry
        // as it was.
        if (durationTicks <= 0) {
            entity.getCapability(CombatStateProvider.CAPABILITY).ifPresent(state -> {
                state.setBasicAttackImmunityMask(state.getBasicAttackImmunityMask() | familyMask);
            });
            return;
        }
        // The expiry is absolute: with now 1000 and durationTicks 200, the state receives
        // expiresAt 1200.
        int now = (int) entity.m_9236_().m_46467_();
        int expiresAt = now + durationTicks;
        entity.getCapability(CombatStateProvider.CAPABILITY).ifPresent(state -> {
            state.grantBasicAttackImmunity(familyMask, expiresAt);
        });
    }

    public static void clear(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        entity.getCapability(CombatStateProvider.CAPABILITY).ifPresent(state -> {
            state.setBasicAttackImmunityMask(0);
            state.setBasicAttackImmunityExpiresTick(0);
        });
    }

    public static boolean has(LivingEntity entity, AttackFamily family) {
        if (entity == null || family == null) {
            return false;
        }
        // Expiry is judged against this tick inside the state, and a missing capability reports
        // false.
        int now = (int) entity.m_9236_().m_46467_();
        return entity.getCapability(CombatStateProvider.CAPABILITY)
                .map(state -> state.hasBasicAttackImmunity(family, now))
                .orElse(false);
    }
}
