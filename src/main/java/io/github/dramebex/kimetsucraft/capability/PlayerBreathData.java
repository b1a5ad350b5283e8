/*
 * Holds one player's breathing-style progress in memory: breath type, level and experience,
 * per-stat values, spare points, stamina, unlocked and equipped techniques, cooldowns, dialogue
 * flags, rank, thunder variant and a cached power value. The collection getters return the live
 * map or set, so the NBT code and the clone handler change this object's state directly through
 * them. Only stats, dialogue flags and fall-immunity ticks are checked when set; every other
 * setter stores its argument exactly as given.
 */
package io.github.dramebex.kimetsucraft.capability;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlayerBreathData implements IPlayerBreathData {
    private BreathType breath = BreathType.NONE;
    private int breathLevel = 0;
    private float breathExp = 0f;

    /**
     * The constructor fills this with a zero for each StatType, so lookups find a value for every
     * stat unless a caller removes a key through the live map.
     */
    private final Map<StatType, Integer> stats = new EnumMap<>(StatType.class);
    private int availablePoints = 0;

    private float stamina = 0f;
    private float maxStamina = 100f;

    private final Set<TechniqueId> unlocked = new HashSet<>();
    private TechniqueId equipped1 = TechniqueId.NONE;
    private TechniqueId equipped2 = TechniqueId.NONE;
    /**
     * Maps a technique to its remaining cooldown ticks; setCooldown only adds or overwrites
     * entries, and any clearing is done by callers through getCooldowns().
     */
    private final Map<TechniqueId, Integer> cooldowns = new HashMap<>();

    private final Set<String> dialogueFlags = new HashSet<>();

    private Rank rank = Rank.MIZUNOTO;

    /**
     * Null means no variant has been rolled yet; it is kept apart from GOLD so
     * hasRolledThunderVariant() can tell an unrolled player from a real GOLD roll.
     */
    private ThunderVariant thunderVariant = null;

    private float powerCached = 0f;

    // Remaining ticks of fall-damage immunity; never negative, not saved to NBT.
    private int noFallTicks = 0;

    public PlayerBreathData() {
        for (StatType t : StatType.values()) stats.put(t, 0);
    }

    @Override public BreathType getBreath() { return breath; }
    @Override public void setBreath(BreathType breath) { this.breath = breath; }

    @Override public int getBreathLevel() { return breathLevel; }
    @Override public void setBreathLevel(int level) { this.breathLevel = level; }

    @Override public float getBreathExp() { return breathExp; }
    @Override public void setBreathExp(float exp) { this.breathExp = exp; }

    @Override public Map<StatType, Integer> getStats() { return stats; }
    @Override public void setStat(StatType type, int value) {
        // Clamps into 0..12, so 15 is stored as 12 and -3 as 0; deserialization also goes through
        // here, which clamps out-of-range saved values on load.
        int clamped = Math.max(0, Math.min(12, value));
        stats.put(type, clamped);
    }

    @Override public int getAvailablePoints() { return availablePoints; }
    @Override public void setAvailablePoints(int points) { this.availablePoints = points; }

    @Override public float getStamina() { return stamina; }
    @Override public void setStamina(float value) { this.stamina = value; }
    @Override public float getMaxStamina() { return maxStamina; }
    @Override public void setMaxStamina(float value) { this.maxStamina = value; }

    @Override public Set<TechniqueId> getUnlockedTechniques() { return unlocked; }
    @Override public void unlockTechnique(TechniqueId id) { unlocked.add(id); }

    @Override public TechniqueId getEquipped1() { return equipped1; }
    @Override public void setEquipped1(TechniqueId id) { this.equipped1 = id; }
    @Override public TechniqueId getEquipped2() { return equipped2; }
    @Override public void setEquipped2(TechniqueId id) { this.equipped2 = id; }

    @Override public Map<TechniqueId, Integer> getCooldowns() { return cooldowns; }
    @Override public void setCooldown(TechniqueId id, int ticks) { cooldowns.put(id, ticks); }

    @Override public Rank getRank() { return rank; }
    @Override public void setRank(Rank rank) { this.rank = rank; }

    @Override public ThunderVariant getThunderVariant() {
        // Falls back to GOLD while nothing is rolled, so callers always get a non-null variant.
        return thunderVariant != null ? thunderVariant : ThunderVariant.GOLD;
    }
    @Override public void setThunderVariant(ThunderVariant variant) {
        this.thunderVariant = variant;
    }
    @Override public boolean hasRolledThunderVariant() { return thunderVariant != null; }

    @Override public float getPowerCached() { return powerCached; }
    @Override public void setPowerCached(float power) { this.powerCached = power; }

    @Override public Set<String> getDialogueFlags() { return dialogueFlags; }
    @Override public boolean hasDialogueFlag(String flag) {
        // A null flag is answered with false instead of being passed to the set.
        return flag != null && dialogueFlags.contains(flag);
    }
    @Override public void setDialogueFlag(String flag) {
        // Null and blank flags are silently ignored, so this method never adds an empty entry;
        // removal applies the same check.
        if (flag == null || flag.isBlank()) return;
        dialogueFlags.add(flag);
    }
    @Override public void removeDialogueFlag(String flag) {
        if (flag == null || flag.isBlank()) return;
        dialogueFlags.remove(flag);
    }

    @Override public int getNoFallTicks() { return noFallTicks; }
    /**
     * Negative input is stored as 0, for example -5 becomes 0.
     */
    @Override public void setNoFallTicks(int ticks) { this.noFallTicks = Math.max(0, ticks); }
}
