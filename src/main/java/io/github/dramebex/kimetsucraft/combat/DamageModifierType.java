package io.github.dramebex.kimetsucraft.combat;

/**
 * Defines the direction/type of damage modification.
 */
public enum DamageModifierType {
    /**
     * Modifies damage dealt by the entity (attack bonus/reduction).
     */
    OUTGOING,

    /**
     * Modifies damage received by the entity (defense bonus/reduction).
     */
    INCOMING
}
