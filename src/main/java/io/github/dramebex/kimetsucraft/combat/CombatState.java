/*
 * Holds one entity's combat values: tick counters for invulnerability and super armor, a shield
 * priority with its own expiry tick, a temporary attack priority and a basic-attack immunity
 * bitmask that each have an expiry tick, and a list of damage modifiers. Nothing here counts down
 * on its own. The timed priority and immunity are dropped only when a getter or clear method is
 * handed the current server tick. Setters clamp counters, masks and expiry ticks to at least 0,
 * but store priorities exactly as given.
 */
package io.github.dramebex.kimetsucraft.combat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CombatState implements ICombatState {

    private int iFramesTicks = 0;

    private int priorityShieldPriority = -1; // -1 = none
    /**
     * No method in this class compares this expiry against a tick, so the shield fields stay as
     * set until something overwrites them.
     */
    private int priorityShieldExpiresTick = 0;
    private boolean allowShieldBreak = true;

    private int superArmorTicks = 0;

    private int temporaryAttackPriority = 0;
    private int temporaryAttackPriorityExpiresTick = 0;
    /**
     * Each AttackFamily contributes one bit, and a family is immune while its bit is set. All bits
     * share the single expiry tick below.
     */
    private int basicAttackImmunityMask = 0;
    /**
     * A value of 0 means no expiry is tracked, so the clear method leaves the mask in place
     * indefinitely.
     */
    private int basicAttackImmunityExpiresTick = 0;

    // Damage modifier list
    private final List<DamageModifier> damageModifiers = new ArrayList<>();

    @Override public int getIFramesTicks() { return iFramesTicks; }
    @Override public void setIFramesTicks(int ticks) { this.iFramesTicks = Math.max(0, ticks); }

    @Override public int getPriorityShieldPriority() { return priorityShieldPriority; }
    @Override public void setPriorityShieldPriority(int priority) { this.priorityShieldPriority = priority; }
    @Override public int getPriorityShieldExpiresTick() { return priorityShieldExpiresTick; }
    @Override public void setPriorityShieldExpiresTick(int serverTick) { this.priorityShieldExpiresTick = Math.max(0, serverTick); }
    @Override public boolean isAllowShieldBreak() { return allowShieldBreak; }
    @Override public void setAllowShieldBreak(boolean allow) { this.allowShieldBreak = allow; }

    @Override public int getSuperArmorTicks() { return superArmorTicks; }
    @Override public void setSuperArmorTicks(int ticks) { this.superArmorTicks = Math.max(0, ticks); }

    @Override public int getTemporaryAttackPriority() { return temporaryAttackPriority; }
    @Override public void setTemporaryAttackPriority(int priority) { this.temporaryAttackPriority = priority; }
    @Override public int getTemporaryAttackPriorityExpiresTick() { return temporaryAttackPriorityExpiresTick; }
    @Override public void setTemporaryAttackPriorityExpiresTick(int serverTick) {
        this.temporaryAttackPriorityExpiresTick = Math.max(0, serverTick);
    }
    /**
     * Expiry is applied before reading, so a lapsed priority reads as 0 instead of its stale
     * value.
     */
    @Override public int getEffectiveTemporaryAttackPriority(int currentTick) {
        clearExpiredTemporaryAttackPriority(currentTick);
        return temporaryAttackPriority;
    }
    @Override public void clearExpiredTemporaryAttackPriority(int currentTick) {
        // A priority with expiry 0 never lapses by tick. Example: priority 3 expiring at tick 100
        // still reads 3 at tick 99, and at tick 100 both fields reset to 0.
        if (temporaryAttackPriority == 0 || temporaryAttackPriorityExpiresTick <= 0) return;
        if (currentTick >= temporaryAttackPriorityExpiresTick) {
            temporaryAttackPriority = 0;
            temporaryAttackPriorityExpiresTick = 0;
        }
    }
    @Override public int getBasicAttackImmunityMask() { return basicAttackImmunityMask; }
    /**
     * Clamping means any mask with the top bit set, which is a negative int, is stored as 0.
     */
    @Override public void setBasicAttackImmunityMask(int mask) { this.basicAttackImmunityMask = Math.max(0, mask); }
    @Override public int getBasicAttackImmunityExpiresTick() { return basicAttackImmunityExpiresTick; }
    @Override public void setBasicAttackImmunityExpiresTick(int serverTick) {
        this.basicAttackImmunityExpiresTick = Math.max(0, serverTick);
    }
    @Override public boolean hasBasicAttackImmunity(AttackFamily family, int currentTick) {
        clearExpiredBasicAttackImmunity(currentTick);
        // Expired immunity is still cleared before a null family returns false.
        if (family == null) return false;
        return (basicAttackImmunityMask & family.bit()) != 0;
    }
    @Override public void grantBasicAttackImmunity(int familyMask, int expiresAtTick) {
        // Masks of 0 or below are ignored, so a grant can never set the top bit.
        if (familyMask <= 0) return;
        // Grants merge and the deadline only moves later. Example: bit 1 until tick 50, then bit 2
        // until tick 30, leaves both bits immune until tick 50.
        basicAttackImmunityMask |= familyMask;
        basicAttackImmunityExpiresTick =
            Math.max(basicAttackImmunityExpiresTick, Math.max(0, expiresAtTick));
    }
    @Override public void clearExpiredBasicAttackImmunity(int currentTick) {
        if (basicAttackImmunityMask == 0 || basicAttackImmunityExpiresTick <= 0) return;
        if (currentTick >= basicAttackImmunityExpiresTick) {
            basicAttackImmunityMask = 0;
            basicAttackImmunityExpiresTick = 0;
        }
    }

    // Damage modifier implementations
    @Override
    public List<DamageModifier> getDamageModifiers() {
        // Callers get a read-only view, so changes must go through the add and remove methods
        // below.
        return Collections.unmodifiableList(damageModifiers);
    }

    @Override
    public void addDamageModifier(DamageModifier modifier) {
        // Nulls are dropped, which keeps the id and source lambdas below from meeting a null
        // element.
        if (modifier != null) {
            damageModifiers.add(modifier);
        }
    }

    @Override
    public boolean removeDamageModifier(UUID id) {
        if (id == null) return false;
        // Every modifier with this id is removed, duplicates included. The result is true if at
        // least one was removed.
        return damageModifiers.removeIf(m -> m.id().equals(id));
    }

    @Override
    public int removeDamageModifiersBySource(String source) {
        // A null or empty source removes nothing and reports 0.
        if (source == null || source.isEmpty()) return 0;
        int sizeBefore = damageModifiers.size();
        damageModifiers.removeIf(m -> source.equals(m.source()));
        // The number removed is the size difference, since removeIf only returns a boolean.
        return sizeBefore - damageModifiers.size();
    }

    @Override
    public int clearExpiredDamageModifiers(int currentTick) {
        int sizeBefore = damageModifiers.size();
        // Each modifier decides its own expiry through isExpired for the given tick.
        damageModifiers.removeIf(m -> m.isExpired(currentTick));
        return sizeBefore - damageModifiers.size();
    }

    @Override
    public void clearAllDamageModifiers() {
        damageModifiers.clear();
    }

    // Package-private mutable view of the modifier list
    List<DamageModifier> getDamageModifiersInternal() {
        // Hands out the live backing list, so additions made through it skip the null check in
        // addDamageModifier.
        return damageModifiers;
    }
}
