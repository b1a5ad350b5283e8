/*
 * StatDescriptions switches over every constant without a default.
 */
package io.github.dramebex.kimetsucraft.player;

public enum StatType {
    DEXTERITY,
    SPEED,
    VITALITY,
    CONCENTRATION,
    REGENERATION,
    RANGE
}
