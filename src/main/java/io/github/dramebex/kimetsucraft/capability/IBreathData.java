/*
 * Defines the breath state shared by players and mobs: style, level, stamina, stats, usable
 * techniques, per-technique cooldowns and a no-fall counter. Code written against it therefore
 * works on either kind of entity.
 */
package io.github.dramebex.kimetsucraft.capability;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Map;
import java.util.Set;

public interface IBreathData {

    BreathType getBreath();

    int getBreathLevel();

    float getStamina();

    float getMaxStamina();

    void consumeStamina(float amount);

    Map<StatType, Integer> getStats();

    Set<TechniqueId> getAvailableTechniques();

    boolean isOnCooldown(TechniqueId id);

    int getCooldownTicks(TechniqueId id);

    void setCooldown(TechniqueId id, int ticks);

    void tickCooldowns();

    int getNoFallTicks();

    void setNoFallTicks(int ticks);
}
