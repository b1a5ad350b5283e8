/*
 * Assembles the single Flame breathing profile for NPCs and publishes it as INSTANCE when the
 * class initializes. Each private factory runs once during that static initialization and feeds
 * one constructor argument to BreathingConfig. The factories build combos, scoring profiles,
 * cooldowns, timed condition phases and a pre-execution animation map. The factories share no
 * state, but they share keys: the combo ids written in createCombos are the keys of the combo
 * weight and cooldown maps. The same eight TechniqueId values key the technique weight, cooldown
 * and condition maps.
 */
package io.github.dramebex.kimetsucraft.entity.npc.flame;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueCombo;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueExecutionState.Condition;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueExecutionState.ConditionPhase;
import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.BreathingConfig;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Flame Breathing skill configuration for NPC entities.
 * Defines combos, weights, cooldowns, and conditions for all Flame breathing techniques.
 */
public final class FlameBreathingConfig {

    /**
     * Arguments are evaluated left to right, so every factory has finished before the constructor
     * runs. The two float values and the two-element set of FLAME_RENGOKU and FLAME_TIGER are
     * passed as they stand. Rengoku is the only technique that also has a pre-execution animation.
     */
    public static final BreathingConfig INSTANCE = new BreathingConfig(
        BreathType.FLAME,
        createCombos(),
        createTechniqueWeights(),
        createComboWeights(),
        createTechniqueCooldowns(),
        createComboCooldowns(),
        createTechniqueConditions(),
        0.5f,
        1.2f,
        Set.of(TechniqueId.FLAME_RENGOKU, TechniqueId.FLAME_TIGER),
        createPreExecutionAnimations()
    );

    /**
     * Each builder receives an id and a display name, and each then call appends one technique
     * step with an integer argument. The five ids used here are exactly the keys used in
     * createComboWeights and createComboCooldowns. Renaming one here without renaming it in both
     * maps leaves the combo without a matching entry. List.of returns an unmodifiable list.
     */
    private static List<TechniqueCombo> createCombos() {
        return List.of(
            TechniqueCombo.builder("flame_triple_dash", "Blazing Pursuit")
                .then(TechniqueId.FLAME_UNKNOWING_FIRE, 21)
                .then(TechniqueId.FLAME_UNKNOWING_FIRE, 21)
                .then(TechniqueId.FLAME_UNKNOWING_FIRE, 0)
                .build(),

            TechniqueCombo.builder("flame_slam_chase", "Slam Chase")
                .then(TechniqueId.FLAME_UNKNOWING_FIRE, 20)
                .then(TechniqueId.FLAME_BLAZING_UNIVERSE, 0)
                .build(),

            TechniqueCombo.builder("flame_dash_barrage", "Flame Tempest")
                .then(TechniqueId.FLAME_BLAZING_CHAIN, 15)
                .then(TechniqueId.FLAME_BLAZING_CHAIN, 15)
                .then(TechniqueId.FLAME_BLAZING_CHAIN, 15)
                .then(TechniqueId.FLAME_BLAZING_CHAIN, 15)
                .then(TechniqueId.FLAME_BLAZING_CHAIN, 5)
                .build(),

            TechniqueCombo.builder("flame_parry_sunburst", "Ember Retribution")
                .then(TechniqueId.FLAME_EMBER_GUARD, 29)
                .then(TechniqueId.FLAME_RISING_SCORCHING_SUN, 4)
                .build(),

            TechniqueCombo.builder("flame_rising_sun_combo", "Rising Sun Combo")
                .then(TechniqueId.FLAME_RISING_SCORCHING_SUN, 8)
                .then(TechniqueId.FLAME_BLAZING_UNIVERSE, 0)
                .build()
        );
    }

    /**
     * Gives every technique a profile with a base score, three range modifiers (close, mid, long),
     * two HP-related modifiers and a category. A profile holds only data; how
     * WeightedSkillSelector combines these values is decided there, not here.
     */
    private static Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> createTechniqueWeights() {
        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weights = new HashMap<>();

        weights.put(TechniqueId.FLAME_BLAZING_CHAIN, WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(30).closeMelee(50).midRange(20).longRange(-30).lowHpDefensive(10).targetLowHp(20)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE).build());

        // Ember Guard has the strongest range penalties of the defensive entries, with -60 at mid
        // range and -100 at long range. It also has the highest lowHpDefensive value of any
        // technique, at 80.
        weights.put(TechniqueId.FLAME_EMBER_GUARD, WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(15).closeMelee(40).midRange(-60).longRange(-100).lowHpDefensive(80).targetLowHp(0)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.DEFENSIVE).build());

        // Unknowing Fire is the only technique with a negative closeMelee value (-15). Its mid and
        // long range values are high (40 and 45), which matches its GAP_CLOSER category.
        weights.put(TechniqueId.FLAME_UNKNOWING_FIRE, WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(25).closeMelee(-15).midRange(40).longRange(45).lowHpDefensive(20).targetLowHp(25)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.GAP_CLOSER).build());

        weights.put(TechniqueId.FLAME_RISING_SCORCHING_SUN, WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(20).closeMelee(50).midRange(-50).longRange(-100).lowHpDefensive(0).targetLowHp(15)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE).build());

        weights.put(TechniqueId.FLAME_BLAZING_UNIVERSE, WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(20).closeMelee(55).midRange(15).longRange(-25).lowHpDefensive(0).targetLowHp(30)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE).build());

        weights.put(TechniqueId.FLAME_BLOOMING_UNDULATION, WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(15).closeMelee(50).midRange(30).longRange(-30).lowHpDefensive(70).targetLowHp(0)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.DEFENSIVE).build());

        weights.put(TechniqueId.FLAME_TIGER, WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(25).closeMelee(60).midRange(35).longRange(-10).lowHpDefensive(0).targetLowHp(30)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE).build());

        // Rengoku has the lowest baseScore (10) and the only targetLowHp of 100, and it is the
        // only FINISHER. It is paired with the longest cooldown in createTechniqueCooldowns.
        weights.put(TechniqueId.FLAME_RENGOKU, WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(10).closeMelee(30).midRange(50).longRange(40).lowHpDefensive(50).targetLowHp(100)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.FINISHER).build());

        return weights;
    }

    /**
     * Uses the same profile builder as the techniques but keys it by combo id string. All five
     * entries carry the COMBO category.
     */
    private static Map<String, WeightedSkillSelector.TechniqueWeightConfig> createComboWeights() {
        Map<String, WeightedSkillSelector.TechniqueWeightConfig> comboWeights = new HashMap<>();

        comboWeights.put("flame_triple_dash", WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(25).closeMelee(-50).midRange(20).longRange(60).lowHpDefensive(0).targetLowHp(20)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO).build());

        comboWeights.put("flame_slam_chase", WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(30).closeMelee(15).midRange(60).longRange(10).lowHpDefensive(0).targetLowHp(30)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO).build());

        comboWeights.put("flame_dash_barrage", WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(25).closeMelee(55).midRange(20).longRange(-30).lowHpDefensive(0).targetLowHp(40)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO).build());

        // Ember Retribution opens with Ember Guard and is the only combo with a nonzero
        // lowHpDefensive value (50). Its range values mirror Ember Guard's steep mid and long
        // range penalties.
        comboWeights.put("flame_parry_sunburst", WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(20).closeMelee(70).midRange(-60).longRange(-100).lowHpDefensive(50).targetLowHp(25)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO).build());

        comboWeights.put("flame_rising_sun_combo", WeightedSkillSelector.TechniqueWeightConfig.builder()
            .baseScore(25).closeMelee(50).midRange(-40).longRange(-100).lowHpDefensive(0).targetLowHp(25)
            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO).build());

        return comboWeights;
    }

    /**
     * Holds one integer per technique in the same unit the consumer of BreathingConfig uses.
     * Rengoku's 1400 is more than four times the next largest value, Blooming Undulation's 300.
     */
    private static Map<TechniqueId, Integer> createTechniqueCooldowns() {
        Map<TechniqueId, Integer> cooldowns = new HashMap<>();
        cooldowns.put(TechniqueId.FLAME_BLAZING_CHAIN, 100);
        cooldowns.put(TechniqueId.FLAME_EMBER_GUARD, 240);
        cooldowns.put(TechniqueId.FLAME_UNKNOWING_FIRE, 200);
        cooldowns.put(TechniqueId.FLAME_RISING_SCORCHING_SUN, 160);
        cooldowns.put(TechniqueId.FLAME_BLAZING_UNIVERSE, 180);
        cooldowns.put(TechniqueId.FLAME_BLOOMING_UNDULATION, 300);
        cooldowns.put(TechniqueId.FLAME_TIGER, 240);
        cooldowns.put(TechniqueId.FLAME_RENGOKU, 1400);
        return cooldowns;
    }

    /**
     * Combo cooldowns are keyed by the same id strings as createCombos. They are stored separately
     * from the per-technique cooldowns above.
     */
    private static Map<String, Integer> createComboCooldowns() {
        Map<String, Integer> cooldowns = new HashMap<>();
        cooldowns.put("flame_triple_dash", 280);
        cooldowns.put("flame_slam_chase", 300);
        cooldowns.put("flame_dash_barrage", 400);
        cooldowns.put("flame_parry_sunburst", 350);
        cooldowns.put("flame_rising_sun_combo", 250);
        return cooldowns;
    }

    /**
     * Each ConditionPhase takes a start offset, a length, the set of active conditions and,
     * optionally, a value per condition. A negative start places the phase before execution; the
     * Rengoku entry, for example, starts at -60 with length 60 and so ends exactly at 0. An
     * EnumMap keeps the entries in enum declaration order.
     */
    private static Map<TechniqueId, List<ConditionPhase>> createTechniqueConditions() {
        Map<TechniqueId, List<ConditionPhase>> conditions = new EnumMap<>(TechniqueId.class);

        // The push phase starts at offset 4 with length 1. It therefore falls inside the rotation
        // lock that runs from 0 to 6, and the two pushes apply together with values 0.04 and 0.15.
        conditions.put(TechniqueId.FLAME_BLAZING_CHAIN, List.of(
            new ConditionPhase(-2, 8, EnumSet.of(
                Condition.DISABLE_AI_TARGETING
            )),
            new ConditionPhase(0, 6, EnumSet.of(
                Condition.LOCK_ROTATION
            )),
            new ConditionPhase(4, 1, EnumSet.of(
                Condition.PUSH_UP,
                Condition.PUSH_FORWARD
            ), Map.of(
                Condition.PUSH_UP, 0.04f,
                Condition.PUSH_FORWARD, 0.15f
            ))
        ));

        // Fast tracking runs from -5 until execution begins. Two phases then both start at 0: a
        // one-long PUSH_UP with value 0.3 and a 15-long rotation lock.
        conditions.put(TechniqueId.FLAME_UNKNOWING_FIRE, List.of(
            new ConditionPhase(-5, 5, EnumSet.of(
                Condition.DISABLE_AI_TARGETING,
                Condition.FAST_TRACKING
            )),
            new ConditionPhase(0, 1, EnumSet.of(
                Condition.PUSH_UP
            ), Map.of(
                Condition.PUSH_UP, 0.3f
            )),
            new ConditionPhase(0, 15, EnumSet.of(
                Condition.LOCK_ROTATION
            ), Map.of(
                Condition.PUSH_FORWARD, 0.25f
            ))
        ));

        // Both phases end at 38 (-2 + 40 and 0 + 38). Targeting therefore switches off two units
        // before the rotation lock and is restored at the same moment the lock ends.
        conditions.put(TechniqueId.FLAME_EMBER_GUARD, List.of(
            new ConditionPhase(-2, 40, EnumSet.of(
                Condition.DISABLE_AI_TARGETING
            )),
            new ConditionPhase(0, 38, EnumSet.of(
                Condition.LOCK_ROTATION
            ))
        ));

        // One phase from -5 to 14 covers both the approach and the swing, with fast tracking
        // throughout and no rotation lock.
        conditions.put(TechniqueId.FLAME_RISING_SCORCHING_SUN, List.of(
            new ConditionPhase(-5, 19, EnumSet.of(
                Condition.DISABLE_AI_TARGETING,
                Condition.FAST_TRACKING
            ))
        ));

        // Targeting is off from -3 to 15, while rotation stays locked from 0 to 35. The lock
        // therefore outlasts the tracking phase by 20.
        conditions.put(TechniqueId.FLAME_BLAZING_UNIVERSE, List.of(
            new ConditionPhase(-3, 18, EnumSet.of(
                Condition.DISABLE_AI_TARGETING,
                Condition.FAST_TRACKING
            )),
            new ConditionPhase(0, 35, EnumSet.of(
                Condition.LOCK_ROTATION
            ))
        ));

        // Only the pre-phase pushes forward, with value 0.1. Targeting stays disabled without a
        // gap from -7 through 10 because both phases list DISABLE_AI_TARGETING.
        conditions.put(TechniqueId.FLAME_BLOOMING_UNDULATION, List.of(
            new ConditionPhase(-7, 7, EnumSet.of(
                Condition.DISABLE_AI_TARGETING,
                Condition.FAST_TRACKING,
                Condition.PUSH_FORWARD
            ), Map.of(Condition.PUSH_FORWARD, 0.1f)),
            new ConditionPhase(0, 10, EnumSet.of(
                Condition.LOCK_ROTATION,
                Condition.DISABLE_AI_TARGETING
            ))
        ));

        // The two phases carry the same three conditions and meet at 0. The result is one
        // continuous window from -10 to 10.
        conditions.put(TechniqueId.FLAME_TIGER, List.of(
            new ConditionPhase(-10, 10, EnumSet.of(
                Condition.DISABLE_AI_TARGETING,
                Condition.FAST_TRACKING,
                Condition.LOCK_ROTATION
            )),
            new ConditionPhase(0, 10, EnumSet.of(
                Condition.LOCK_ROTATION,
                Condition.FAST_TRACKING,
                Condition.DISABLE_AI_TARGETING
            ))
        ));

        // Rengoku: long charge-up phase before execution
        conditions.put(TechniqueId.FLAME_RENGOKU, List.of(
            new ConditionPhase(-60, 60, EnumSet.of(
                Condition.DISABLE_AI_TARGETING,
                Condition.LOCK_ROTATION
            )),
            new ConditionPhase(0, 110, EnumSet.of(
                Condition.DISABLE_AI_TARGETING,
                Condition.SMOOTH_ROTATION
            ), Map.of(Condition.SMOOTH_ROTATION, 0.1f))
        ));

        return conditions;
    }

    /**
     * Only Rengoku gets an entry, in the kimetsucraft namespace. The entry lines up with Rengoku's
     * 60-long charge phase, which is the longest pre-execution phase in createTechniqueConditions.
     */
    private static Map<TechniqueId, ResourceLocation> createPreExecutionAnimations() {
        Map<TechniqueId, ResourceLocation> animations = new EnumMap<>(TechniqueId.class);

        animations.put(TechniqueId.FLAME_RENGOKU,
            new ResourceLocation("kimetsucraft", "flame/rengoku_load"));

        return animations;
    }

    /**
     * The private constructor blocks instantiation, so INSTANCE is the only way to reach this
     * configuration.
     */
    private FlameBreathingConfig() {}
}
