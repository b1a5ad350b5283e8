/*
 * Holds an immutable set of per-profile NPC overrides: base attributes, stat values, skill
 * restrictions and tuning, AI timing, and flame passive settings. Each section is a nested record
 * with its own fluent builder, and the top-level Builder gathers the sections into a
 * ProfileOverrideSpec. Within every section a null field or an empty map means "not overridden".
 * The hasOverrides methods roll those checks up so a caller can tell whether a spec changes
 * anything at all.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public record ProfileOverrideSpec(
        String profileId,
        boolean enabled,
        AttributesOverride attributes,
        Map<StatType, Integer> stats,
        SkillsOverride skills,
        AiOverride ai,
        PassivesOverride passives
) {
    /**
     * Explicit canonical constructor rather than a compact one, so it must assign every field
     * itself. It turns each null section into its empty form, so readers of the record never have
     * to null-check attributes, stats, skills, ai or passives.
     */
    public ProfileOverrideSpec(
            String profileId,
            boolean enabled,
            AttributesOverride attributes,
            Map<StatType, Integer> stats,
            SkillsOverride skills,
            AiOverride ai,
            PassivesOverride passives
    ) {
        // Blank strings such as "  " are rejected as well as null; the top-level builder only
        // reaches this check when build() is called.
        if (profileId == null || profileId.isBlank()) {
            throw new IllegalArgumentException("profileId is required");
        }
        attributes = attributes == null ? AttributesOverride.empty() : attributes;
        // The stats map is copied into an EnumMap and then wrapped as unmodifiable, so later
        // changes to the caller's map, or to the builder's map, do not reach the record; a null
        // key in the source makes the EnumMap copy throw NullPointerException.
        stats = stats == null ? Map.of() : Collections.unmodifiableMap(copyStats(stats));
        skills = skills == null ? SkillsOverride.empty() : skills;
        ai = ai == null ? AiOverride.empty() : ai;
        passives = passives == null ? PassivesOverride.empty() : passives;
        this.profileId = profileId;
        this.enabled = enabled;
        this.attributes = attributes;
        this.stats = stats;
        this.skills = skills;
        this.ai = ai;
        this.passives = passives;
    }

    /**
     * The EnumMap keeps entries in StatType declaration order, whatever order the source map used.
     */
    private static Map<StatType, Integer> copyStats(Map<StatType, Integer> source) {
        Map<StatType, Integer> copy = new EnumMap<>(StatType.class);
        copy.putAll(source);
        return copy;
    }

    public static Builder builder(String profileId) {
        return new Builder(profileId);
    }

    /**
     * The enabled flag plays no part here. For example, a spec built with enabled(false) and no
     * other calls returns false, while a spec with only stat(X, 5) returns true.
     */
    public boolean hasOverrides() {
        return attributes.hasOverrides()
                || !stats.isEmpty()
                || skills.hasOverrides()
                || ai.hasOverrides()
                || passives.hasOverrides();
    }

    /**
     * Each field left null keeps whatever value the entity would otherwise use; only non-null
     * fields count as overrides.
     */
    public record AttributesOverride(
            @Nullable Double maxHealth,
            @Nullable Double attackDamage,
            @Nullable Double movementSpeed,
            @Nullable Double armor,
            @Nullable Double knockbackResistance
    ) {
        public static AttributesOverride empty() {
            return new AttributesOverride(null, null, null, null, null);
        }

        public boolean hasOverrides() {
            return maxHealth != null
                    || attackDamage != null
                    || movementSpeed != null
                    || armor != null
                    || knockbackResistance != null;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private @Nullable Double maxHealth;
            private @Nullable Double attackDamage;
            private @Nullable Double movementSpeed;
            private @Nullable Double armor;
            private @Nullable Double knockbackResistance;

            public Builder maxHealth(@Nullable Double value) {
                this.maxHealth = value;
                return this;
            }

            public Builder attackDamage(@Nullable Double value) {
                this.attackDamage = value;
                return this;
            }

            public Builder movementSpeed(@Nullable Double value) {
                this.movementSpeed = value;
                return this;
            }

            public Builder armor(@Nullable Double value) {
                this.armor = value;
                return this;
            }

            public Builder knockbackResistance(@Nullable Double value) {
                this.knockbackResistance = value;
                return this;
            }

            public AttributesOverride build() {
                return new AttributesOverride(maxHealth, attackDamage, movementSpeed, armor, knockbackResistance);
            }
        }
    }

    /**
     * For the two allowed sets, null and empty are different states: hasOverrides treats an empty
     * set as an override, but not a null one. The two maps have no null state and are empty when
     * unused.
     */
    public record SkillsOverride(
            @Nullable Set<TechniqueId> allowedTechniques,
            @Nullable Set<String> allowedCombos,
            Map<TechniqueId, Integer> cooldownOverrides,
            Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weightOverrides
    ) {
        /**
         * Sets and maps are copied into new HashSet and HashMap instances and wrapped as
         * unmodifiable, so the record cannot be changed through the builder's collections after
         * build(). Null maps become empty, while null sets stay null to keep the distinction
         * above.
         */
        public SkillsOverride {
            allowedTechniques = allowedTechniques == null ? null : Collections.unmodifiableSet(new HashSet<>(allowedTechniques));
            allowedCombos = allowedCombos == null ? null : Collections.unmodifiableSet(new HashSet<>(allowedCombos));
            cooldownOverrides = cooldownOverrides == null
                    ? Map.of()
                    : Collections.unmodifiableMap(new HashMap<>(cooldownOverrides));
            weightOverrides = weightOverrides == null
                    ? Map.of()
                    : Collections.unmodifiableMap(new HashMap<>(weightOverrides));
        }

        public static SkillsOverride empty() {
            return new SkillsOverride(null, null, Map.of(), Map.of());
        }

        public boolean hasOverrides() {
            return allowedTechniques != null
                    || allowedCombos != null
                    || !cooldownOverrides.isEmpty()
                    || !weightOverrides.isEmpty();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private @Nullable Set<TechniqueId> allowedTechniques;
            private @Nullable Set<String> allowedCombos;
            /**
             * These maps are final and only grow; calling cooldownOverride or weightOverride twice
             * for one technique keeps the later value.
             */
            private final Map<TechniqueId, Integer> cooldownOverrides = new HashMap<>();
            private final Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weightOverrides = new HashMap<>();

            public Builder allowedTechniques(@Nullable Set<TechniqueId> value) {
                // The set is copied here and again in the record constructor, so the caller may
                // change its own set after this call without affecting the builder.
                this.allowedTechniques = value == null ? null : new HashSet<>(value);
                return this;
            }

            public Builder allowedCombos(@Nullable Set<String> value) {
                this.allowedCombos = value == null ? null : new HashSet<>(value);
                return this;
            }

            /**
             * The tick value is stored as given, with no range check.
             */
            public Builder cooldownOverride(TechniqueId techniqueId, int ticks) {
                this.cooldownOverrides.put(techniqueId, ticks);
                return this;
            }

            public Builder weightOverride(TechniqueId techniqueId, WeightedSkillSelector.TechniqueWeightConfig config) {
                this.weightOverrides.put(techniqueId, config);
                return this;
            }

            /**
             * build() may be called more than once; each call copies the builder's current
             * collections through the compact constructor, so earlier results stay unchanged.
             */
            public SkillsOverride build() {
                return new SkillsOverride(allowedTechniques, allowedCombos, cooldownOverrides, weightOverrides);
            }
        }
    }

    /**
     * Every field is nullable, and null means the AI value is not overridden; the record has no
     * constructor logic, so values are stored as given.
     */
    public record AiOverride(
            @Nullable Float comboPreference,
            @Nullable Integer nextTechniqueDelayTicks,
            @Nullable Double regenPerSecond
    ) {
        public static AiOverride empty() {
            return new AiOverride(null, null, null);
        }

        public boolean hasOverrides() {
            return comboPreference != null || nextTechniqueDelayTicks != null || regenPerSecond != null;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private @Nullable Float comboPreference;
            private @Nullable Integer nextTechniqueDelayTicks;
            private @Nullable Double regenPerSecond;

            public Builder comboPreference(@Nullable Float value) {
                this.comboPreference = value;
                return this;
            }

            public Builder nextTechniqueDelayTicks(@Nullable Integer value) {
                this.nextTechniqueDelayTicks = value;
                return this;
            }

            public Builder regenPerSecond(@Nullable Double value) {
                this.regenPerSecond = value;
                return this;
            }

            public AiOverride build() {
                return new AiOverride(comboPreference, nextTechniqueDelayTicks, regenPerSecond);
            }
        }
    }

    /**
     * A null flamePassive means no passive override.
     */
    public record PassivesOverride(@Nullable FlamePassiveOverride flamePassive) {
        public static PassivesOverride empty() {
            return new PassivesOverride(null);
        }

        public boolean hasOverrides() {
            // A non-null flame override whose fields are all null still counts as no override. For
            // example, FlamePassiveOverride.builder().build() gives false here, and setting only
            // maxStacks gives true.
            return flamePassive != null && flamePassive.hasOverrides();
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private @Nullable FlamePassiveOverride flamePassive;

            public Builder flamePassive(@Nullable FlamePassiveOverride value) {
                this.flamePassive = value;
                return this;
            }

            public PassivesOverride build() {
                return new PassivesOverride(flamePassive);
            }
        }
    }

    /**
     * Unlike the other sections it has no empty() factory; PassivesOverride represents its absence
     * with null. Each field is stored as given, with no range checks and no checks between fields
     * such as minStacks against maxStacks.
     */
    public record FlamePassiveOverride(
            @Nullable Integer initialStacks,
            @Nullable Integer minStacks,
            @Nullable Integer stacksPerHit,
            @Nullable Integer maxStacks,
            @Nullable Float damagePerStack,
            @Nullable Integer decayDelayTicks,
            @Nullable Integer stacksLostPerDecay
    ) {
        /**
         * True as soon as any one of the seven fields is non-null.
         */
        public boolean hasOverrides() {
            return initialStacks != null
                    || minStacks != null
                    || stacksPerHit != null
                    || maxStacks != null
                    || damagePerStack != null
                    || decayDelayTicks != null
                    || stacksLostPerDecay != null;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private @Nullable Integer initialStacks;
            private @Nullable Integer minStacks;
            private @Nullable Integer stacksPerHit;
            private @Nullable Integer maxStacks;
            private @Nullable Float damagePerStack;
            private @Nullable Integer decayDelayTicks;
            private @Nullable Integer stacksLostPerDecay;

            public Builder initialStacks(@Nullable Integer value) {
                this.initialStacks = value;
                return this;
            }

            public Builder minStacks(@Nullable Integer value) {
                this.minStacks = value;
                return this;
            }

            public Builder stacksPerHit(@Nullable Integer value) {
                this.stacksPerHit = value;
                return this;
            }

            public Builder maxStacks(@Nullable Integer value) {
                this.maxStacks = value;
                return this;
            }

            public Builder damagePerStack(@Nullable Float value) {
                this.damagePerStack = value;
                return this;
            }

            public Builder decayDelayTicks(@Nullable Integer value) {
                this.decayDelayTicks = value;
                return this;
            }

            public Builder stacksLostPerDecay(@Nullable Integer value) {
                this.stacksLostPerDecay = value;
                return this;
            }

            public FlamePassiveOverride build() {
                return new FlamePassiveOverride(
                        initialStacks,
                        minStacks,
                        stacksPerHit,
                        maxStacks,
                        damagePerStack,
                        decayDelayTicks,
                        stacksLostPerDecay
                );
            }
        }
    }

    /**
     * Starts enabled, with every section empty and no stats, so build() with no setter calls gives
     * a spec whose hasOverrides() is false.
     */
    public static final class Builder {
        private final String profileId;
        private boolean enabled = true;
        private AttributesOverride attributes = AttributesOverride.empty();
        /**
         * An EnumMap, so stat() calls for the same StatType overwrite each other, and the record
         * constructor copies this map in build().
         */
        private final Map<StatType, Integer> stats = new EnumMap<>(StatType.class);
        private SkillsOverride skills = SkillsOverride.empty();
        private AiOverride ai = AiOverride.empty();
        private PassivesOverride passives = PassivesOverride.empty();

        /**
         * Private, so the only way in is ProfileOverrideSpec.builder(profileId); profileId is not
         * checked until build().
         */
        private Builder(String profileId) {
            this.profileId = profileId;
        }

        public Builder enabled(boolean value) {
            this.enabled = value;
            return this;
        }

        /**
         * Passing null is allowed, because the record constructor replaces a null section with
         * AttributesOverride.empty(); the same holds for skills, ai and passives.
         */
        public Builder attributes(AttributesOverride value) {
            this.attributes = value;
            return this;
        }

        public Builder stat(StatType statType, int value) {
            this.stats.put(statType, value);
            return this;
        }

        public Builder skills(SkillsOverride value) {
            this.skills = value;
            return this;
        }

        public Builder ai(AiOverride value) {
            this.ai = value;
            return this;
        }

        public Builder passives(PassivesOverride value) {
            this.passives = value;
            return this;
        }

        /**
         * Throws IllegalArgumentException if the profileId given to builder() was null or blank.
         */
        public ProfileOverrideSpec build() {
            return new ProfileOverrideSpec(profileId, enabled, attributes, stats, skills, ai, passives);
        }
    }
}
