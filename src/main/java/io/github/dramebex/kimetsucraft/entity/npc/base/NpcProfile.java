/*
 * Describes one kind of NPC as an immutable record: its identity, assets, base attributes, stats,
 * allowed techniques and combos, skill-selection tuning and optional extras. Profiles are built
 * with the nested Builder. It fills in attribute defaults, collects set and map entries one call
 * at a time, checks the two required fields on build, and freezes each collection so the record
 * cannot be changed through it.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * When built through Builder, the five collections are unmodifiable copies. The four nullable
 * trailing components stay null unless set, which means not specified.
 */
public record NpcProfile(
        String id,
        String displayName,
        @Nullable String dialogueId,
        BreathingConfig breathingConfig,
        ResourceLocation textureLocation,
        ResourceLocation modelLocation,
        ResourceLocation animationLocation,

        double maxHealth,
        double attackDamage,
        double movementSpeed,
        double armor,
        double knockbackResistance,

        Map<StatType, Integer> stats,

        Set<TechniqueId> allowedTechniques,
        Set<String> allowedCombos,
        float comboPreference,

        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weightOverrides,
        Map<TechniqueId, Integer> cooldownOverrides,

        Integer nextTechniqueDelayTicks,

        // 초당 재생량. null = 지정 안 함.
        @Nullable Double regenPerSecond,

        EquipmentConfig equipment,
        // NPC 전용 불꽃 패시브 설정. null = 없음.
        @Nullable NpcFlamePassiveConfig flamePassiveConfig
) {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters can be called in any order, except that the allowAll...FromBreath methods must come
     * after breathingConfig. Calling build again after more changes gives a separate profile,
     * because each build copies the collections.
     */
    public static class Builder {
        private String id, displayName, dialogueId;
        private BreathingConfig breathingConfig;
        private ResourceLocation textureLocation, modelLocation, animationLocation;
        /**
         * These defaults apply when the matching setter is never called. None of the attribute
         * setters check ranges, so any double is accepted.
         */
        private double maxHealth = 20.0;
        private double attackDamage = 2.0;
        private double movementSpeed = 0.23;
        private double armor = 0.0;
        private double knockbackResistance = 0.0;

        /**
         * Putting the same stat, weight or cooldown key twice keeps the last value. Adding a
         * duplicate technique or combo id has no effect on the sets.
         */
        private final Map<StatType, Integer> stats = new HashMap<>();
        private final Set<TechniqueId> allowedTechniques = new HashSet<>();
        private final Set<String> allowedCombos = new HashSet<>();
        private float comboPreference = 0.5f;
        private final Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weightOverrides = new HashMap<>();
        private final Map<TechniqueId, Integer> cooldownOverrides = new HashMap<>();
        /**
         * These four stay null unless their setters are called, and the built record keeps that
         * null.
         */
        private Integer nextTechniqueDelayTicks = null;
        private Double regenPerSecond = null;
        private EquipmentConfig equipment = null;
        private NpcFlamePassiveConfig flamePassiveConfig = null;

        public Builder id(String id) { this.id = id; return this; }
        public Builder displayName(String name) { this.displayName = name; return this; }
        public Builder dialogueId(String dialogueId) { this.dialogueId = dialogueId; return this; }
        public Builder breathingConfig(BreathingConfig config) { this.breathingConfig = config; return this; }

        /**
         * Namespace and path go straight to ResourceLocation, which throws if either contains
         * characters it does not allow.
         */
        public Builder texture(String namespace, String path) {
            this.textureLocation = new ResourceLocation(namespace, path);
            return this;
        }

        public Builder model(String namespace, String path) {
            this.modelLocation = new ResourceLocation(namespace, path);
            return this;
        }

        public Builder animation(String namespace, String path) {
            this.animationLocation = new ResourceLocation(namespace, path);
            return this;
        }

        public Builder maxHealth(double val) { this.maxHealth = val; return this; }
        public Builder attackDamage(double val) { this.attackDamage = val; return this; }
        public Builder movementSpeed(double val) { this.movementSpeed = val; return this; }
        public Builder armor(double val) { this.armor = val; return this; }
        public Builder knockbackResistance(double val) { this.knockbackResistance = val; return this; }

        public Builder stat(StatType type, int value) {
            this.stats.put(type, value); return this;
        }

        public Builder allowTechnique(TechniqueId id) {
            this.allowedTechniques.add(id); return this;
        }

        public Builder allowCombo(String id) {
            this.allowedCombos.add(id); return this;
        }

        /**
         * Depends on call order. It copies the breathing config's technique-weight keys as they
         * are at this call, and it does nothing if breathingConfig has not been set yet.
         */
        public Builder allowAllTechniquesFromBreath() {
            if (breathingConfig != null) {
                allowedTechniques.addAll(breathingConfig.techniqueWeights().keySet());
            }
            return this;
        }

        /**
         * Follows the same order rule, taking combo ids from the breathing config's combo-weight
         * keys.
         */
        public Builder allowAllCombosFromBreath() {
            if (breathingConfig != null) {
                allowedCombos.addAll(breathingConfig.comboWeights().keySet());
            }
            return this;
        }

        public Builder comboPreference(float val) { this.comboPreference = val; return this; }
        public Builder weightOverride(TechniqueId id, WeightedSkillSelector.TechniqueWeightConfig config) {
            weightOverrides.put(id, config); return this;
        }
        public Builder cooldownOverride(TechniqueId id, int ticks) {
            cooldownOverrides.put(id, ticks); return this;
        }
        /**
         * The int is boxed when stored. Leaving it unset keeps the component null rather than 0.
         */
        public Builder nextTechniqueDelay(int ticks) { this.nextTechniqueDelayTicks = ticks; return this; }

        public Builder equipment(EquipmentConfig equipment) {
            this.equipment = equipment; return this;
        }

        // NPC 전용 불꽃 패시브 설정.
        public Builder flamePassiveConfig(NpcFlamePassiveConfig config) {
            this.flamePassiveConfig = config; return this;
        }

        /**
         * Any double is accepted, including 0 or a negative value. Leaving it unset keeps the
         * component null.
         */
        public Builder regenPerSecond(double val) {
            this.regenPerSecond = val; return this;
        }

        public NpcProfile build() {
            // Only id and breathingConfig are checked here, so displayName and the three resource
            // locations can still be null in the built profile.
            if (id == null || breathingConfig == null) {
                throw new IllegalStateException("ID and BreathingConfig are required");
            }

            // Map.copyOf and Set.copyOf make unmodifiable copies, so later builder calls do not
            // reach this profile. They throw NullPointerException if a null key or element was
            // added, for example by allowTechnique(null).
            return new NpcProfile(id, displayName, dialogueId, breathingConfig,
                    textureLocation, modelLocation, animationLocation,
                    maxHealth, attackDamage, movementSpeed, armor, knockbackResistance,
                    Map.copyOf(stats),
                    Set.copyOf(allowedTechniques), Set.copyOf(allowedCombos),
                    comboPreference, Map.copyOf(weightOverrides), Map.copyOf(cooldownOverrides),
                    nextTechniqueDelayTicks, regenPerSecond, equipment, flamePassiveConfig);
        }
    }
}
