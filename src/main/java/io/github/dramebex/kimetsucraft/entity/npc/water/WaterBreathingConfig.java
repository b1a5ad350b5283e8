/*
 * Assembles the water breathing setup into one BreathingConfig constant: four technique combos,
 * context scores and cooldowns for each technique and each combo, and per-technique lists of
 * condition phases. Each create method builds a fresh collection and reads no static field, so
 * calling them while INSTANCE is being initialized never sees half-set state. Combos are tied to
 * their score and cooldown entries only by their string id, while single techniques are keyed by
 * TechniqueId. The same eight techniques appear in the weight, cooldown and condition maps.
 */
package io.github.dramebex.kimetsucraft.entity.npc.water;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueCombo;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueExecutionState;
import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.BreathingConfig;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WaterBreathingConfig {

    /**
     * Arguments reach BreathingConfig by position, so the meaning of the two float values and the
     * trailing set rests on that constructor's parameter order, not on anything named here. Set.of
     * throws if its two elements are ever the same technique, and any exception in these factory
     * calls surfaces as an initialization error for the whole class.
     */
    public static final BreathingConfig INSTANCE = new BreathingConfig(
            BreathType.WATER,
            createCombos(),
            createTechniqueWeights(),
            createComboWeights(),
            createTechniqueCooldowns(),
            createComboCooldowns(),
            createTechniqueConditions(),
            0.70f,
            1.0f,
            Set.of(TechniqueId.WATER_DEAD_CALM, TechniqueId.WATER_FLOWING_DANCE)
    );

    private static List<TechniqueCombo> createCombos() {
        // Each combo is a fixed ordered sequence, and each step passes a second int argument to
        // the builder; the last step of every combo passes 0. A combo may repeat a technique: the
        // aggressive combo opens and closes with Flowing Dance, and multiple_dashes chains Surging
        // Current three times. List.of returns an unmodifiable list.
        return List.of(
                TechniqueCombo.builder("water_aggressive_combo", "Water Aggressive Combo")
                        .then(TechniqueId.WATER_FLOWING_DANCE, 42)
                        .then(TechniqueId.WATER_SURFACE_SLASH, 13)
                        .then(TechniqueId.WATER_FLOWING_DANCE, 0)
                        .build(),
                TechniqueCombo.builder("multiple_dashes", "multiple_dashes")
                        .then(TechniqueId.WATER_SURGING_CURRENT, 20)
                        .then(TechniqueId.WATER_SURGING_CURRENT, 20)
                        .then(TechniqueId.WATER_SURGING_CURRENT, 0)
                        .build(),
                TechniqueCombo.builder("whirpool_combo", "whirpool_combo")
                        .then(TechniqueId.WATER_FLOWING_DANCE, 5)
                        .then(TechniqueId.WATER_WHIRLPOOL, 0)
                        .build(),
                TechniqueCombo.builder("water_wheel_surge", "Water Wheel Surge")
                        .then(TechniqueId.WATER_WHEEL, 5)
                        .then(TechniqueId.WATER_SURGING_CURRENT, 0)
                        .build()
        );
    }

    private static Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> createTechniqueWeights() {
        // Each technique gets a baseScore, three range scores (closeMelee, midRange, longRange),
        // two low-health scores and a category. Negative values are allowed, as in Surface Slash's
        // midRange -10 and longRange -20, which sit well below its closeMelee 60. Keys are
        // TechniqueId constants, so a technique left out here simply has no entry in this map.
        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> map = new HashMap<>();
        map.put(TechniqueId.WATER_SURFACE_SLASH,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(20).closeMelee(60).midRange(-10).longRange(-20)
                        .lowHpDefensive(0).targetLowHp(15)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE)
                        .build());
        map.put(TechniqueId.WATER_FLOWING_DANCE,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(20).closeMelee(41).midRange(50).longRange(30)
                        .lowHpDefensive(0).targetLowHp(20)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE)
                        .build());
        // Water Wheel is the one technique here whose every score is zero; it still opens the
        // water_wheel_surge combo, which carries its own scores in the combo map.
        map.put(TechniqueId.WATER_WHEEL,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(0).closeMelee(0).midRange(0).longRange(0)
                        .lowHpDefensive(0).targetLowHp(0)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.AOE_CONTROL)
                        .build());
        map.put(TechniqueId.WATER_SURGING_CURRENT,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(20).closeMelee(-10).midRange(20).longRange(50)
                        .lowHpDefensive(30).targetLowHp(20)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.GAP_CLOSER)
                        .build());
        map.put(TechniqueId.WATER_CONSTANT_FLUX,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(15).closeMelee(50).midRange(40).longRange(55)
                        .lowHpDefensive(30).targetLowHp(35)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.GAP_CLOSER)
                        .build());
        // Dead Calm, the only DEFENSIVE entry, has the highest lowHpDefensive score here (60) and
        // the most negative range score in the map (longRange -40).
        map.put(TechniqueId.WATER_DEAD_CALM,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(30).closeMelee(50).midRange(-10).longRange(-40)
                        .lowHpDefensive(60).targetLowHp(15)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.DEFENSIVE)
                        .build());
        // Drop Ripple Thrust, the only FINISHER, has the highest targetLowHp score in the map
        // (60).
        map.put(TechniqueId.WATER_DROP_RIPPLE_THRUST,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(20).closeMelee(56).midRange(20).longRange(15)
                        .lowHpDefensive(0).targetLowHp(60)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.FINISHER)
                        .build());
        map.put(TechniqueId.WATER_WHIRLPOOL,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(20).closeMelee(55).midRange(10).longRange(-15)
                        .lowHpDefensive(10).targetLowHp(15)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.AOE_CONTROL)
                        .build());
        return map;
    }

    private static Map<String, WeightedSkillSelector.TechniqueWeightConfig> createComboWeights() {
        // Keys must match the ids passed to TechniqueCombo.builder in createCombos character for
        // character, since the string is the only link between a combo and its scores. Every entry
        // uses the COMBO category. multiple_dashes is the only combo with a negative
        // lowHpDefensive (-10), and its highest range score is longRange (60).
        Map<String, WeightedSkillSelector.TechniqueWeightConfig> map = new HashMap<>();
        map.put("water_aggressive_combo",
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(28).closeMelee(30).midRange(50).longRange(35)
                        .lowHpDefensive(0).targetLowHp(25)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO)
                        .build());
        map.put("multiple_dashes",
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(25).closeMelee(15).midRange(30).longRange(60)
                        .lowHpDefensive(-10).targetLowHp(35)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO)
                        .build());
        // The id is spelled whirpool_combo here, in createCombos and in createComboCooldowns;
        // changing the spelling in one place alone would break the link between them.
        map.put("whirpool_combo",
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(28).closeMelee(30).midRange(45).longRange(15)
                        .lowHpDefensive(0).targetLowHp(30)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO)
                        .build());
        map.put("water_wheel_surge",
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(28).closeMelee(20).midRange(50).longRange(-10)
                        .lowHpDefensive(20).targetLowHp(30)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO)
                        .build());
        return map;
    }

    private static Map<TechniqueId, Integer> createTechniqueCooldowns() {
        // Cooldowns per technique, one entry for each of the eight techniques scored in
        // createTechniqueWeights. Values run from 100 (Surface Slash, Drop Ripple Thrust) up to
        // 800 (Dead Calm).
        Map<TechniqueId, Integer> map = new HashMap<>();
        map.put(TechniqueId.WATER_FLOWING_DANCE, 240);
        map.put(TechniqueId.WATER_SURFACE_SLASH, 100);
        map.put(TechniqueId.WATER_WHEEL, 400);
        map.put(TechniqueId.WATER_SURGING_CURRENT, 250);
        map.put(TechniqueId.WATER_CONSTANT_FLUX, 600);
        map.put(TechniqueId.WATER_DEAD_CALM, 800);
        map.put(TechniqueId.WATER_DROP_RIPPLE_THRUST, 100);
        map.put(TechniqueId.WATER_WHIRLPOOL, 200);
        return map;
    }

    private static Map<String, Integer> createComboCooldowns() {
        // Combo cooldowns keyed by the same string ids as createComboWeights; the two 350 values
        // go to the two-step combos, whirpool_combo and water_wheel_surge.
        Map<String, Integer> map = new HashMap<>();
        map.put("water_aggressive_combo", 200);
        map.put("multiple_dashes", 250);
        map.put("whirpool_combo", 350);
        map.put("water_wheel_surge", 350);
        return map;
    }

    private static Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> createTechniqueConditions() {
        // EnumMap keeps entries in TechniqueId declaration order and rejects null keys. Each value
        // is an ordered list of ConditionPhase objects built from two ints, a set of Condition
        // flags and, when PUSH_FORWARD is set, a map from that flag to a float. In every list the
        // first phase has a negative first argument and includes DISABLE_AI_TARGETING. Each phase
        // that sets PUSH_FORWARD also supplies its float: 0.200 for Surging Current, 0.135 for
        // Flowing Dance, 0.100 for Constant Flux and Whirlpool.
        Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> map =
                new EnumMap<>(TechniqueId.class);

        // Surface Slash: no forward movement
        map.put(TechniqueId.WATER_SURFACE_SLASH, List.of(
                new TechniqueExecutionState.ConditionPhase(-1, 10, EnumSet.of(
                        TechniqueExecutionState.Condition.DISABLE_AI_TARGETING)),
                new TechniqueExecutionState.ConditionPhase(0, 10, EnumSet.of(
                        TechniqueExecutionState.Condition.LOCK_ROTATION,
                        TechniqueExecutionState.Condition.FAST_TRACKING)),
                new TechniqueExecutionState.ConditionPhase(0, 8, EnumSet.of(
                        TechniqueExecutionState.Condition.FAST_TRACKING))
        ));

        // Flowing Dance: slow forward movement
        map.put(TechniqueId.WATER_FLOWING_DANCE, List.of(
                new TechniqueExecutionState.ConditionPhase(-2, 35, EnumSet.of(
                        TechniqueExecutionState.Condition.DISABLE_AI_TARGETING)),
                new TechniqueExecutionState.ConditionPhase(0, 35, EnumSet.of(
                        TechniqueExecutionState.Condition.LOCK_ROTATION,
                        TechniqueExecutionState.Condition.FAST_TRACKING,
                        TechniqueExecutionState.Condition.PUSH_FORWARD),
                        Map.of(TechniqueExecutionState.Condition.PUSH_FORWARD, 0.135f)),
                new TechniqueExecutionState.ConditionPhase(0, 8, EnumSet.of(
                        TechniqueExecutionState.Condition.FAST_TRACKING))
        ));

        // Constant Flux: medium forward movement
        map.put(TechniqueId.WATER_CONSTANT_FLUX, List.of(
                new TechniqueExecutionState.ConditionPhase(-3, 80, EnumSet.of(
                        TechniqueExecutionState.Condition.DISABLE_AI_TARGETING,
                        TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(0, 80, EnumSet.of(
                        TechniqueExecutionState.Condition.PUSH_FORWARD),
                        Map.of(TechniqueExecutionState.Condition.PUSH_FORWARD, 0.100f))
        ));

        // Water Wheel: static
        map.put(TechniqueId.WATER_WHEEL, List.of(
                new TechniqueExecutionState.ConditionPhase(-2, 52, EnumSet.of(
                        TechniqueExecutionState.Condition.DISABLE_AI_TARGETING)),
                new TechniqueExecutionState.ConditionPhase(0, 50, EnumSet.of(
                        TechniqueExecutionState.Condition.LOCK_ROTATION))
        ));

        // Whirlpool: slow drift
        map.put(TechniqueId.WATER_WHIRLPOOL, List.of(
                new TechniqueExecutionState.ConditionPhase(-2, 52, EnumSet.of(
                        TechniqueExecutionState.Condition.DISABLE_AI_TARGETING)),
                new TechniqueExecutionState.ConditionPhase(0, 50, EnumSet.of(
                        TechniqueExecutionState.Condition.LOCK_ROTATION,
                        TechniqueExecutionState.Condition.PUSH_FORWARD),
                        Map.of(TechniqueExecutionState.Condition.PUSH_FORWARD, 0.100f))
        ));

        // Surging Current: short windup, then a dash
        map.put(TechniqueId.WATER_SURGING_CURRENT, List.of(
                new TechniqueExecutionState.ConditionPhase(-6, 6, EnumSet.of(
                        TechniqueExecutionState.Condition.DISABLE_AI_TARGETING,
                        TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(0, 27, EnumSet.of(
                        TechniqueExecutionState.Condition.LOCK_ROTATION,
                        TechniqueExecutionState.Condition.PUSH_FORWARD),
                        Map.of(TechniqueExecutionState.Condition.PUSH_FORWARD, 0.200f))
        ));

        // Dead Calm: long windup, no forward movement
        map.put(TechniqueId.WATER_DEAD_CALM, List.of(
                new TechniqueExecutionState.ConditionPhase(-3, 64, EnumSet.of(
                        TechniqueExecutionState.Condition.DISABLE_AI_TARGETING))
        ));

        // Drop Ripple Thrust: no forward movement
        map.put(TechniqueId.WATER_DROP_RIPPLE_THRUST, List.of(
                new TechniqueExecutionState.ConditionPhase(-3, 11, EnumSet.of(
                        TechniqueExecutionState.Condition.DISABLE_AI_TARGETING)),
                new TechniqueExecutionState.ConditionPhase(-3, 11, EnumSet.of(
                        TechniqueExecutionState.Condition.LOCK_ROTATION))
        ));

        // Dead Calm's list holds a single phase, and Drop Ripple Thrust's two phases share the
        // same -3 and 11 arguments but carry different flags.
        return map;
    }

    /**
     * Private constructor; the class exists only to build and hold INSTANCE.
     */
    private WaterBreathingConfig() {}
}
