/*
 * Holds the fixed breath state of a non-player mob, normally created through Builder. Style,
 * level, stats and techniques are set once at construction; only cooldowns and the no-fall counter
 * change afterwards. Stamina is reported as Float.MAX_VALUE and consuming it does nothing, so a
 * mob's stamina never falls.
 */
package io.github.dramebex.kimetsucraft.capability;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MobBreathData implements IBreathData {
    private final BreathType breath;
    private final int breathLevel;
    private final Map<StatType, Integer> stats;
    private final Set<TechniqueId> techniques;
    private final Map<TechniqueId, Integer> cooldowns = new HashMap<>();
    private int noFallTicks = 0;

    public MobBreathData(BreathType breath, int breathLevel,
                          Map<StatType, Integer> stats, Set<TechniqueId> techniques) {
        this.breath = breath;
        this.breathLevel = breathLevel;
        // Copying into an EnumMap detaches the stats from the builder's map, so later builder
        // calls don't alter a built mob; techniques is stored as given.
        this.stats = new EnumMap<>(stats);
        this.techniques = techniques;
    }

    @Override public BreathType getBreath() { return breath; }
    @Override public int getBreathLevel() { return breathLevel; }
    @Override public float getStamina() { return Float.MAX_VALUE; }
    @Override public float getMaxStamina() { return Float.MAX_VALUE; }
    @Override public void consumeStamina(float amount) { /* mob はスタミナを消費しない */ }
    @Override public Map<StatType, Integer> getStats() { return stats; }
    @Override public Set<TechniqueId> getAvailableTechniques() { return techniques; }

    @Override
    public boolean isOnCooldown(TechniqueId id) {
        return cooldowns.getOrDefault(id, 0) > 0;
    }

    @Override
    public int getCooldownTicks(TechniqueId id) {
        return cooldowns.getOrDefault(id, 0);
    }

    @Override
    public void setCooldown(TechniqueId id, int ticks) {
        cooldowns.put(id, ticks);
    }

    /**
     * Exposes the live map, so changes made through it directly affect isOnCooldown,
     * getCooldownTicks and tickCooldowns.
     */
    public Map<TechniqueId, Integer> getCooldowns() { return cooldowns; }

    @Override
    public void tickCooldowns() {
        // Counts each entry down to 0 and keeps it, matching the player default.
        cooldowns.replaceAll((id, ticks) -> Math.max(0, ticks - 1));
    }

    @Override public int getNoFallTicks() { return noFallTicks; }
    /**
     * A negative tick count is stored as 0, so the counter never goes below zero.
     */
    @Override public void setNoFallTicks(int ticks) { this.noFallTicks = Math.max(0, ticks); }

    // --- ビルダー ---

    public static class Builder {
        /**
         * Defaults are no breath, level 1, every stat 0 and no techniques.
         */
        private BreathType breath = BreathType.NONE;
        private int breathLevel = 1;
        private final Map<StatType, Integer> stats = new EnumMap<>(StatType.class);
        private Set<TechniqueId> techniques = Set.of();

        public Builder() {
            // 全ステータスを 0 で初期化
            for (StatType t : StatType.values()) stats.put(t, 0);
        }

        public Builder breath(BreathType b) { this.breath = b; return this; }
        public Builder breathLevel(int lvl) { this.breathLevel = lvl; return this; }

        public Builder stat(StatType type, int value) {
            // Clamped to 0 through MAX_STAT, so 20 becomes 12 and -3 becomes 0; breathLevel gets
            // no such clamp.
            stats.put(type, Math.max(0, Math.min(IPlayerBreathData.MAX_STAT, value)));
            return this;
        }

        public Builder allStats(int value) {
            int v = Math.max(0, Math.min(IPlayerBreathData.MAX_STAT, value));
            for (StatType t : StatType.values()) stats.put(t, v);
            return this;
        }

        public Builder techniques(Set<TechniqueId> t) { this.techniques = t; return this; }
        /**
         * Set.of throws on duplicate or null entries, so each technique may be passed only once.
         */
        public Builder techniques(TechniqueId... t) { this.techniques = Set.of(t); return this; }

        public MobBreathData build() {
            return new MobBreathData(breath, breathLevel, stats, techniques);
        }
    }

    public static Builder builder() { return new Builder(); }
}
