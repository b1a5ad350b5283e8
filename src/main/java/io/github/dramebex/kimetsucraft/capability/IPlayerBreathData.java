/*
 * Extends the shared breath contract with a player's mutable state: setters, experience, spendable
 * points, unlocked and equipped techniques, rank, a thunder variant, a cached power value and
 * dialogue flags. Its default methods build stamina use, technique availability and cooldown
 * handling on top of the setters and the cooldown map, so an implementation only has to supply
 * storage.
 */
package io.github.dramebex.kimetsucraft.capability;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Map;
import java.util.Set;

public interface IPlayerBreathData extends IBreathData {

    /**
     * Upper bound for a single stat; MobBreathData.Builder clamps mob stats to 0 through this
     * value.
     */
    int MAX_STAT = 12;

    void setBreath(BreathType breath);

    void setBreathLevel(int level);

    void setStamina(float stamina);

    void setMaxStamina(float maxStamina);

    void setStat(StatType type, int value);

    float getBreathExp();

    void setBreathExp(float exp);

    int getAvailablePoints();

    void setAvailablePoints(int points);

    /**
     * Does nothing while the breath is NONE. Otherwise it rolls a thunder variant once, raises the
     * level to at least 1, and may add one point.
     */
    default void initializeBreathingProgression(BreathType previousBreath) {
        if (getBreath() == BreathType.NONE) {
            return;
        }
        if (getBreath() == BreathType.THUNDER && !hasRolledThunderVariant()) {
            setThunderVariant(ThunderVariant.roll());
        }
        if (getBreathLevel() <= 0) {
            setBreathLevel(1);
        }

        int spentPoints = getStats().values().stream()
                .mapToInt(Integer::intValue)
                .sum();

        // On first breath selection, grant a point if owned points fall short of the current level.
        if (previousBreath == BreathType.NONE && getAvailablePoints() + spentPoints < getBreathLevel()) {
            // With previous NONE, level 1, no stats spent and 0 points, 0 < 1 holds, so points
            // become 1; at most one point is added per call, however large the gap.
            setAvailablePoints(getAvailablePoints() + 1);
        }
    }

    Set<TechniqueId> getUnlockedTechniques();

    void unlockTechnique(TechniqueId id);

    TechniqueId getEquipped1();

    void setEquipped1(TechniqueId id);

    TechniqueId getEquipped2();

    void setEquipped2(TechniqueId id);

    Map<TechniqueId, Integer> getCooldowns();

    Rank getRank();

    void setRank(Rank rank);

    ThunderVariant getThunderVariant();

    void setThunderVariant(ThunderVariant variant);

    boolean hasRolledThunderVariant();

    float getPowerCached();

    void setPowerCached(float power);

    Set<String> getDialogueFlags();

    boolean hasDialogueFlag(String flag);

    void setDialogueFlag(String flag);

    void removeDialogueFlag(String flag);

    @Override
    default void consumeStamina(float amount) {
        // Floors at zero: stamina 5 minus 8 leaves 0, not -3.
        setStamina(Math.max(0.0F, getStamina() - amount));
    }

    @Override
    default Set<TechniqueId> getAvailableTechniques() {
        return getUnlockedTechniques();
    }

    @Override
    default boolean isOnCooldown(TechniqueId id) {
        return getCooldowns().getOrDefault(id, 0) > 0;
    }

    @Override
    default int getCooldownTicks(TechniqueId id) {
        return getCooldowns().getOrDefault(id, 0);
    }

    @Override
    default void tickCooldowns() {
        // Entries count down to 0 and are kept rather than removed; a technique never given a
        // cooldown is absent and reads as 0.
        getCooldowns().replaceAll((id, ticks) -> Math.max(0, ticks - 1));
    }
}
