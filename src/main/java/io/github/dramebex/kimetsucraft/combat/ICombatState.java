/*
 * Declares the per-entity combat state that is read and written through a capability:
 * invulnerability ticks, a priority shield, super armor, a temporary attack priority, a
 * basic-attack immunity mask and a list of damage modifiers. Timed entries are stored as expiry
 * ticks. The methods that take currentTick judge expiry against that caller-supplied tick.
 */
package io.github.dramebex.kimetsucraft.combat;

import java.util.List;
import java.util.UUID;

/**
 * Capability interface for per-entity combat metadata.
 */
public interface ICombatState {
    /**
     * Any positive value makes PriorityUtil reject every incoming priority before the shield is
     * even checked.
     */
    int getIFramesTicks();
    void setIFramesTicks(int ticks);

    /**
     * A negative value means no shield, and PriorityUtil writes -1 here when the shield breaks.
     */
    int getPriorityShieldPriority();
    void setPriorityShieldPriority(int priority);

    int getPriorityShieldExpiresTick();
    void setPriorityShieldExpiresTick(int expiresTick);

    /**
     * Consulted only when an incoming priority beats the shield outright. The config flag must
     * also be on for the break to happen.
     */
    boolean isAllowShieldBreak();
    void setAllowShieldBreak(boolean allow);

    int getSuperArmorTicks();
    void setSuperArmorTicks(int ticks);

    int getTemporaryAttackPriority();
    void setTemporaryAttackPriority(int priority);

    int getTemporaryAttackPriorityExpiresTick();
    void setTemporaryAttackPriorityExpiresTick(int expiresTick);

    int getEffectiveTemporaryAttackPriority(int currentTick);
    void clearExpiredTemporaryAttackPriority(int currentTick);

    int getBasicAttackImmunityMask();
    void setBasicAttackImmunityMask(int mask);

    int getBasicAttackImmunityExpiresTick();
    void setBasicAttackImmunityExpiresTick(int expiresTick);

    boolean hasBasicAttackImmunity(AttackFamily family, int currentTick);
    void grantBasicAttackImmunity(int mask, int expiresTick);
    void clearExpiredBasicAttackImmunity(int currentTick);

    // Damage modifier system
    List<DamageModifier> getDamageModifiers();
    void addDamageModifier(DamageModifier modifier);
    boolean removeDamageModifier(UUID id);
    int removeDamageModifiersBySource(String source);
    int clearExpiredDamageModifiers(int currentTick);
    void clearAllDamageModifiers();
}
