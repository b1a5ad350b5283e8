/*
 * Assembles the thunder-breathing setup that NPC combat code reads through the single INSTANCE. It
 * covers combo sequences, selection weights and cooldowns for techniques and combos, condition
 * phases over each technique's timeline, one pre-execution animation, and an execution policy. The
 * private factories each build one table during class initialization, so the condition lists
 * stored in INSTANCE hold whatever balance values were available at that moment. The execution
 * policy also gets supplier methods for five techniques, which re-read TechniqueBalanceConfig on
 * each call and fall back to spec defaults until the spec is loaded. Timeline offsets count from
 * technique start and are negative for the wind-up before it.
 */
package io.github.dramebex.kimetsucraft.entity.npc.thunder;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueCombo;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueExecutionState;
import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.BreathingConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcExecutionPolicy;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds only static members; every table it builds is handed to a BreathingConfig, which the rest
 * of the code reads.
 */
public final class ThunderBreathingConfig {
    /**
     * Gap given to every thenAfterCompletion step that follows Thunderclap and Flash: in Flash
     * Pursuit, in Storm Chase and in the first barrage step.
     */
    static final int THUNDERCLAP_RECOVERY_GAP_TICKS = 5;
    /**
     * Spacing passed to the first thenChained Thunderclap in the barrage; the third Thunderclap is
     * chained with 0.
     */
    static final int THUNDERCLAP_BARRAGE_INTERVAL_TICKS = 13;
    /**
     * Length of the PUSH_FORWARD phase and its force; the static and the configured Heat Lightning
     * lists both use these, so the lunge stays identical whichever list is applied.
     */
    private static final int HEAT_LIGHTNING_LUNGE_TICKS = 5;
    private static final float HEAT_LIGHTNING_LUNGE_FORCE = 0.09f;
    private static final int HONOIKAZUCHI_PRE_EXECUTION_TICKS = 8;
    /**
     * Recovery shared by the three timed runtimes and by the asynchronous Swarm and Distant
     * Thunder entries; Honoikazuchi and Sixfold use 30 and 40 instead.
     */
    private static final int RECOVERY_TICKS = 20;

    /**
     * Each combo id is a key in createCombos, createComboWeights and createComboCooldowns, so the
     * ids must stay identical across all three tables.
     */
    public static final String FLASH_PURSUIT_COMBO = "thunder_flash_pursuit";
    public static final String SWARM_EXECUTION_COMBO = "thunder_swarm_execution";
    public static final String STORM_CHASE_COMBO = "thunder_storm_chase";
    public static final String FLASH_BARRAGE_COMBO = "thunder_flash_barrage";

    /**
     * The constructor arguments are positional and must follow the BreathingConfig parameter
     * order. Because createTechniqueConditions runs here, its Thunderclap, Rice Spirit and
     * Honoikazuchi lists are computed once, from whatever config is loaded when this class
     * initializes.
     */
    public static final BreathingConfig INSTANCE = new BreathingConfig(
            BreathType.THUNDER,
            createCombos(),
            createTechniqueWeights(),
            createComboWeights(),
            createTechniqueCooldowns(),
            createComboCooldowns(),
            createTechniqueConditions(),
            0.55F,
            1.3F,
            Set.of(
                    TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH,
                    TechniqueId.THUNDER_SIXFOLD
            ),
            createPreExecutionAnimations(),
            createExecutionPolicy()
    );

    /**
     * Builds four combos whose steps run in the listed order; Thunderclap Barrage repeats the same
     * technique three times, with only the spacing argument changing.
     */
    private static List<TechniqueCombo> createCombos() {
        return List.of(
                TechniqueCombo.builder(FLASH_PURSUIT_COMBO, "Flash Pursuit")
                        .thenAfterCompletion(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, THUNDERCLAP_RECOVERY_GAP_TICKS)
                        .then(TechniqueId.THUNDER_RICE_SPIRIT, 0)
                        .then(TechniqueId.THUNDER_HEAT_LIGHTNING, 0)
                        .build(),
                TechniqueCombo.builder(SWARM_EXECUTION_COMBO, "Swarm Execution")
                        .then(TechniqueId.THUNDER_SWARM, 0)
                        .then(TechniqueId.THUNDER_HEAT_LIGHTNING, 0)
                        .build(),
                TechniqueCombo.builder(STORM_CHASE_COMBO, "Storm Chase")
                        .then(TechniqueId.THUNDER_RUMBLE_AND_FLASH, 0)
                        .thenAfterCompletion(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, THUNDERCLAP_RECOVERY_GAP_TICKS)
                        .then(TechniqueId.THUNDER_RICE_SPIRIT, 0)
                        .build(),
                TechniqueCombo.builder(FLASH_BARRAGE_COMBO, "Thunderclap Barrage")
                        .thenAfterCompletion(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, THUNDERCLAP_RECOVERY_GAP_TICKS)
                        .thenChained(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, THUNDERCLAP_BARRAGE_INTERVAL_TICKS)
                        .thenChained(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, 0)
                        .build()
        );
    }

    /**
     * Each technique gets a base score plus modifiers per distance band and for low own or target
     * health. The lowest value used is -100, which Rice Spirit and Heat Lightning get at mid and
     * long range and Distant Thunder gets at close range.
     */
    private static Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> createTechniqueWeights() {
        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> map = new HashMap<>();

        map.put(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(24)
                .closeMelee(8)
                .midRange(55)
                .longRange(42)
                .lowHpDefensive(10)
                .targetLowHp(20)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.GAP_CLOSER)
                .build());

        map.put(TechniqueId.THUNDER_RICE_SPIRIT, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(18)
                .closeMelee(58)
                .midRange(-100)
                .longRange(-100)
                .lowHpDefensive(0)
                .targetLowHp(25)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE)
                .build());

        map.put(TechniqueId.THUNDER_SWARM, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(14)
                .closeMelee(35)
                .midRange(-60)
                .longRange(-100)
                .lowHpDefensive(-10)
                .targetLowHp(15)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.AOE_CONTROL)
                .build());

        map.put(TechniqueId.THUNDER_DISTANT_THUNDER, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(34)
                .closeMelee(-100)
                .midRange(55)
                .longRange(82)
                .lowHpDefensive(5)
                .targetLowHp(5)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.GAP_CLOSER)
                .build());

        map.put(TechniqueId.THUNDER_HEAT_LIGHTNING, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(26)
                .closeMelee(68)
                .midRange(-100)
                .longRange(-100)
                .lowHpDefensive(0)
                .targetLowHp(30)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.FINISHER)
                .build());

        map.put(TechniqueId.THUNDER_RUMBLE_AND_FLASH, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(18)
                .closeMelee(-30)
                .midRange(38)
                .longRange(60)
                .lowHpDefensive(0)
                .targetLowHp(20)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.AOE_CONTROL)
                .build());

        // Honoikazuchi and Sixfold share the lowest base score, 5, but carry the two largest
        // lowHpDefensive modifiers in this table (30 and 45).
        map.put(TechniqueId.THUNDER_HONOIKAZUCHI, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(5)
                .closeMelee(10)
                .midRange(35)
                .longRange(20)
                .lowHpDefensive(30)
                .targetLowHp(10)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.FINISHER)
                .build());

        map.put(TechniqueId.THUNDER_SIXFOLD, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(5)
                .closeMelee(45)
                .midRange(50)
                .longRange(-100)
                .lowHpDefensive(45)
                .targetLowHp(30)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.FINISHER)
                .build());

        return map;
    }

    /**
     * Uses the same weight builder as the technique table, keyed by combo id, with every entry in
     * the COMBO category.
     */
    private static Map<String, WeightedSkillSelector.TechniqueWeightConfig> createComboWeights() {
        Map<String, WeightedSkillSelector.TechniqueWeightConfig> map = new HashMap<>();

        map.put(FLASH_PURSUIT_COMBO, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(24)
                .closeMelee(10)
                .midRange(52)
                .longRange(-100)
                .lowHpDefensive(0)
                .targetLowHp(25)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO)
                .build());

        map.put(SWARM_EXECUTION_COMBO, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(18)
                .closeMelee(58)
                .midRange(-100)
                .longRange(-100)
                .lowHpDefensive(-10)
                .targetLowHp(20)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO)
                .build());

        map.put(STORM_CHASE_COMBO, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(20)
                .closeMelee(-50)
                .midRange(40)
                .longRange(55)
                .lowHpDefensive(0)
                .targetLowHp(25)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO)
                .build());

        map.put(FLASH_BARRAGE_COMBO, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(16)
                .closeMelee(15)
                .midRange(65)
                .longRange(20)
                .lowHpDefensive(25)
                .targetLowHp(20)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.COMBO)
                .build());

        return map;
    }

    /**
     * Cooldowns range from 120 for Thunderclap and Flash up to 900 and 1000 for Honoikazuchi and
     * Sixfold.
     */
    private static Map<TechniqueId, Integer> createTechniqueCooldowns() {
        Map<TechniqueId, Integer> map = new HashMap<>();
        map.put(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, 120);
        map.put(TechniqueId.THUNDER_RICE_SPIRIT, 180);
        map.put(TechniqueId.THUNDER_SWARM, 240);
        map.put(TechniqueId.THUNDER_DISTANT_THUNDER, 220);
        map.put(TechniqueId.THUNDER_HEAT_LIGHTNING, 170);
        map.put(TechniqueId.THUNDER_RUMBLE_AND_FLASH, 260);
        map.put(TechniqueId.THUNDER_HONOIKAZUCHI, 900);
        map.put(TechniqueId.THUNDER_SIXFOLD, 1000);
        return map;
    }

    /**
     * The barrage, three Thunderclaps in a row, gets the longest combo cooldown, 900, against 120
     * for a single Thunderclap.
     */
    private static Map<String, Integer> createComboCooldowns() {
        Map<String, Integer> map = new HashMap<>();
        map.put(FLASH_PURSUIT_COMBO, 360);
        map.put(SWARM_EXECUTION_COMBO, 500);
        map.put(STORM_CHASE_COMBO, 560);
        map.put(FLASH_BARRAGE_COMBO, 900);
        return map;
    }

    /**
     * All eight weighted techniques get an entry. Each phase takes a start offset and a span, so a
     * phase starting at -4 with span 11 ends at 7. Swarm, Distant Thunder and Sixfold appear only
     * here and have no config-driven supplier in the execution policy.
     */
    private static Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> createTechniqueConditions() {
        Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> map = new EnumMap<>(TechniqueId.class);

        map.put(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, configuredThunderclapConditions());

        map.put(TechniqueId.THUNDER_RICE_SPIRIT, configuredRiceSpiritConditions());

        // The lock phase runs from -4 to 7, and the hold phase starts exactly there and lasts
        // until 100.
        map.put(TechniqueId.THUNDER_SWARM, List.of(
                new TechniqueExecutionState.ConditionPhase(-4, 11,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(7, 93,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.HOLD_ROTATION))
        ));

        // Locks from -5 to 3, then holds rotation from 3 to 80.
        map.put(TechniqueId.THUNDER_DISTANT_THUNDER, List.of(
                new TechniqueExecutionState.ConditionPhase(-5, 8,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(3, 77,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.HOLD_ROTATION))
        ));

        // A span of 14 from -4 ends at 10, matching configuredHeatLightningConditions whenever the
        // configured windup is 5 or less. The lunge phase from 0 to 5 overlaps the lock.
        map.put(TechniqueId.THUNDER_HEAT_LIGHTNING, List.of(
                new TechniqueExecutionState.ConditionPhase(-4, 14,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(0, 5,
                        EnumSet.of(TechniqueExecutionState.Condition.PUSH_FORWARD),
                        Map.of(TechniqueExecutionState.Condition.PUSH_FORWARD, HEAT_LIGHTNING_LUNGE_FORCE))
        ));

        // Matches configuredRumbleConditions when the strike delay is 10 or less: the hold phase
        // from 3 with span 25 ends at 28.
        map.put(TechniqueId.THUNDER_RUMBLE_AND_FLASH, List.of(
                new TechniqueExecutionState.ConditionPhase(-6, 9,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(3, 25,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.HOLD_ROTATION))
        ));

        map.put(TechniqueId.THUNDER_HONOIKAZUCHI, configuredHonoikazuchiConditions());
        // Locks from -8 to 5, then holds until 100.
        map.put(TechniqueId.THUNDER_SIXFOLD, List.of(
                new TechniqueExecutionState.ConditionPhase(-8, 13,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(5, 95,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.HOLD_ROTATION))
        ));

        return map;
    }

    /**
     * Reads the charge ticks with the same loaded-or-default check as configured(), written
     * inline. With a charge of 10 the phases are a lock from -10 to 0, a lock from 0 to 3, and a
     * hold from 3 to 8.
     */
    public static List<TechniqueExecutionState.ConditionPhase> configuredThunderclapConditions() {
        var value = TechniqueBalanceConfig.COMMON.thunderThunderclapInitialChargeTicks;
        int chargeTicks = TechniqueBalanceConfig.COMMON_SPEC.isLoaded() ? value.get() : value.getDefault();
        return thunderclapConditions(chargeTicks);
    }

    private static List<TechniqueExecutionState.ConditionPhase> thunderclapConditions(int thunderclapChargeTicks) {
        // The charge phase starts before the technique itself, so it begins at a negative offset.
        return List.of(
                new TechniqueExecutionState.ConditionPhase(-thunderclapChargeTicks, thunderclapChargeTicks,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(0, 3,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(3, 5,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING, TechniqueExecutionState.Condition.HOLD_ROTATION))
        );
    }

    /**
     * Only Thunderclap and Flash gets a load animation; every other technique has no entry in this
     * map.
     */
    private static Map<TechniqueId, ResourceLocation> createPreExecutionAnimations() {
        Map<TechniqueId, ResourceLocation> map = new EnumMap<>(TechniqueId.class);
        map.put(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH,
                new ResourceLocation("kimetsucraft", "thunder/thunderclap_and_flash_load"));
        return map;
    }

    /**
     * Thunderclap, Heat Lightning and Rumble are timed with RECOVERY_TICKS, and Rice Spirit is
     * non-blocking with 20. The asynchronous entries take a first argument of 400 (Swarm, Distant
     * Thunder, Sixfold) or 200 (Honoikazuchi), followed by their own recovery.
     */
    private static NpcExecutionPolicy createExecutionPolicy() {
        Map<TechniqueId, NpcExecutionPolicy.TechniqueRuntime> runtimes = new EnumMap<>(TechniqueId.class);
        runtimes.put(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, NpcExecutionPolicy.TechniqueRuntime.timed(RECOVERY_TICKS));
        runtimes.put(TechniqueId.THUNDER_RICE_SPIRIT, NpcExecutionPolicy.TechniqueRuntime.nonBlocking(20));
        runtimes.put(TechniqueId.THUNDER_SWARM, NpcExecutionPolicy.TechniqueRuntime.asynchronous(
                20 * 20,
                RECOVERY_TICKS
        ));
        runtimes.put(TechniqueId.THUNDER_DISTANT_THUNDER, NpcExecutionPolicy.TechniqueRuntime.asynchronous(
                20 * 20,
                RECOVERY_TICKS
        ));
        runtimes.put(TechniqueId.THUNDER_HEAT_LIGHTNING, NpcExecutionPolicy.TechniqueRuntime.timed(RECOVERY_TICKS));
        runtimes.put(TechniqueId.THUNDER_RUMBLE_AND_FLASH, NpcExecutionPolicy.TechniqueRuntime.timed(RECOVERY_TICKS));
        runtimes.put(TechniqueId.THUNDER_HONOIKAZUCHI, NpcExecutionPolicy.TechniqueRuntime.asynchronous(
                10 * 20,
                30
        ));
        runtimes.put(TechniqueId.THUNDER_SIXFOLD, NpcExecutionPolicy.TechniqueRuntime.asynchronous(
                20 * 20,
                40
        ));
        return new NpcExecutionPolicy(
                true,
                true,
                true,
                runtimes,
                Map.of(
                        TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, ThunderBreathingConfig::configuredThunderclapConditions,
                        TechniqueId.THUNDER_RICE_SPIRIT, ThunderBreathingConfig::configuredRiceSpiritConditions,
                        TechniqueId.THUNDER_HEAT_LIGHTNING, ThunderBreathingConfig::configuredHeatLightningConditions,
                        TechniqueId.THUNDER_RUMBLE_AND_FLASH, ThunderBreathingConfig::configuredRumbleConditions,
                        TechniqueId.THUNDER_HONOIKAZUCHI, ThunderBreathingConfig::configuredHonoikazuchiConditions
                )
        );
    }

    /**
     * Locks from -4 to 2. The second phase has an empty condition set, so it applies nothing while
     * it spans the hit cadence from tick 0.
     */
    private static List<TechniqueExecutionState.ConditionPhase> configuredRiceSpiritConditions() {
        return List.of(
                new TechniqueExecutionState.ConditionPhase(-4, 6,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING,
                                TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(0, riceSpiritCadenceTicks(),
                        EnumSet.noneOf(TechniqueExecutionState.Condition.class))
        );
    }

    // Ticks from start until the last configured hit has landed.
    private static int riceSpiritCadenceTicks() {
        int windup = configured(TechniqueBalanceConfig.COMMON.thunderRiceSpiritWindupTicks);
        int hitCount = configured(TechniqueBalanceConfig.COMMON.thunderRiceSpiritHitCount);
        int interval = configured(TechniqueBalanceConfig.COMMON.thunderRiceSpiritHitIntervalTicks);
        // Three lead ticks, then the windup, then one interval for every hit after the first, plus
        // one tick. With windup 6, 4 hits and interval 3 this is 3+6+9+1 = 19. A hit count of 0 or
        // 1 is clamped to no intervals, giving 3+windup+1.
        return 3 + windup + Math.max(0, hitCount - 1) * interval + 1;
    }

    private static List<TechniqueExecutionState.ConditionPhase> configuredHeatLightningConditions() {
        int windup = configured(TechniqueBalanceConfig.COMMON.thunderHeatLightningWindupTicks);
        // The end tick is never below 10. With windup 8 it is 13, so the lock phase spans -4
        // through 13 (span 17); with windup 4 the sum of 9 is raised to 10.
        int endTick = Math.max(10, 3 + windup + 2);
        return List.of(
                new TechniqueExecutionState.ConditionPhase(-4, endTick + 4,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING,
                                TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(0, HEAT_LIGHTNING_LUNGE_TICKS,
                        EnumSet.of(TechniqueExecutionState.Condition.PUSH_FORWARD),
                        Map.of(TechniqueExecutionState.Condition.PUSH_FORWARD, HEAT_LIGHTNING_LUNGE_FORCE))
        );
    }

    private static List<TechniqueExecutionState.ConditionPhase> configuredRumbleConditions() {
        int strikeDelay = configured(TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashStrikeDelayTicks);
        // A negative delay counts as 0, and the total is at least 28. A delay of 10 gives exactly
        // 28; a delay of 20 gives 38, so the hold phase becomes 3 with span 35.
        int duration = Math.max(28, 15 + Math.max(0, strikeDelay) + 3);
        return List.of(
                new TechniqueExecutionState.ConditionPhase(-6, 9,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING,
                                TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(3, duration - 3,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING,
                                TechniqueExecutionState.Condition.HOLD_ROTATION))
        );
    }

    private static List<TechniqueExecutionState.ConditionPhase> configuredHonoikazuchiConditions() {
        // Fixed rather than read from config. The lock spans -8 to 72 (aimEndTick + 1), and the
        // hold starts at that same tick and lasts 11 ticks, to 83.
        int aimEndTick = 71;
        return List.of(
                new TechniqueExecutionState.ConditionPhase(-8, aimEndTick + 8 + 1,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING,
                                TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(aimEndTick + 1, 11,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING,
                                TechniqueExecutionState.Condition.HOLD_ROTATION))
        );
    }

    // Falls back to the default value while the config spec is not loaded yet.
    private static int configured(ForgeConfigSpec.IntValue value) {
        return TechniqueBalanceConfig.COMMON_SPEC.isLoaded()
                ? value.get()
                : value.getDefault();
    }

    /**
     * Private and empty, so the class is never instantiated and is used only through its static
     * members.
     */
    private ThunderBreathingConfig() {
    }
}
