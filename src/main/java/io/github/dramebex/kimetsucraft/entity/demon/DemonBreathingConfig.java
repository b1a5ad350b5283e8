/*
 * Builds the one AI configuration that all demons share. Four private static factory methods each
 * fill a map keyed by the demon techniques. The INSTANCE field passes their results into a single
 * BreathingConfig when the class is initialized, along with BreathType.NONE and empty lists, maps
 * and sets. Java evaluates the constructor arguments left to right, so the factories run once, in
 * the order listed. All three profiles in DemonProfiles point at this same object, so a change
 * here affects weak, normal and strong demons alike.
 */
package io.github.dramebex.kimetsucraft.entity.demon;

import io.github.dramebex.kimetsucraft.breath.BreathType;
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

import net.minecraft.resources.ResourceLocation;

/**
 * Konfiguration des Dämonen-Breathing-Systems.
 *
 * <p>Dämonen haben keinen Atemtyp; ihre KI wählt stattdessen aus den Dämonen-Techniken
 * {@link TechniqueId#DEMON_PREDATOR_LEAP}, {@link TechniqueId#DEMON_FRENZIED_CLAWS},
 * {@link TechniqueId#DEMON_BLOOD_SLASH} und {@link TechniqueId#DEMON_BLOOD_AREA}.
 */
public final class DemonBreathingConfig {

    // =========================================================================
    // Singleton-Instanz
    // =========================================================================

    /** Die gemeinsame Demon-AI-Konfiguration. */
    public static final BreathingConfig INSTANCE = new BreathingConfig(
            BreathType.NONE,
            List.of(),
            createTechniqueWeights(),
            Map.of(),
            createTechniqueCooldowns(),
            Map.of(),
            createTechniqueConditions(),
            0.0f,
            1.2f,
            Set.of(),
            createPreExecutionAnimations()
    );

    // =========================================================================
    // Skill-Weights
    // =========================================================================

    /**
     * Gewichtungen, nach denen der WeightedSkillSelector die Dämonen-Techniken je nach
     * Distanz und Lebenspunkten auswählt.
     */
    private static Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> createTechniqueWeights() {
        // Reading across the table, Frenzied Claws has the largest close-melee value (65), then
        // Blood Area (40), Predator Leap (10) and Blood Slash (5). At long range the order
        // reverses: Predator Leap (60), Blood Slash (55), Frenzied Claws (-20) and Blood Area
        // (-100). Blood Area is the only entry with a negative own-low-HP value (-10), and it has
        // the highest target-low-HP value (35).
        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weights = new HashMap<>();

        // ── Predator Leap: Gap-Closer ──────────────────────────────────────────
        weights.put(TechniqueId.DEMON_PREDATOR_LEAP,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(25)
                        .closeMelee(10)   // zu nah, kaum springen
                        .midRange(50)
                        .longRange(60)    // bevorzugt auf Distanz
                        .lowHpDefensive(5)
                        .targetLowHp(15)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.GAP_CLOSER)
                        .build());

        // ── Frenzied Claws: Nahkampf ──────────────────────────────────────────
        weights.put(TechniqueId.DEMON_FRENZIED_CLAWS,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(30)
                        .closeMelee(65)   // dominante Wahl im Nahkampf
                        .midRange(10)
                        .longRange(-20)   // ungeeignet auf Distanz
                        .lowHpDefensive(10)
                        .targetLowHp(25)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE)
                        .build());

        // ── Blood Slash: bevorzugt auf mittlere und große Distanz ──────────────
        weights.put(TechniqueId.DEMON_BLOOD_SLASH,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(20)
                        .closeMelee(5)
                        .midRange(45)
                        .longRange(55)
                        .lowHpDefensive(0)
                        .targetLowHp(20)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE)
                        .build());

        // ── Blood Area: nur im Nahkampf sinnvoll ──────────────────────────────
        weights.put(TechniqueId.DEMON_BLOOD_AREA,
                WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(15)
                        .closeMelee(40)
                        .midRange(-100)
                        .longRange(-100)
                        .lowHpDefensive(-10)
                        .targetLowHp(35)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.AOE_CONTROL)
                        .build());

        // The map holds exactly four entries. A further demon technique would need its own entry
        // here, and also in the cooldown and condition maps, before this config gives it a weight,
        // a cooldown and phases.
        return weights;
    }

    // =========================================================================
    // Cooldowns
    // =========================================================================

    private static Map<TechniqueId, Integer> createTechniqueCooldowns() {
        // The comments below read these values as ticks at 20 per second: 140 / 20 = 7, 180 / 20 =
        // 9, 280 / 20 = 14 and 1000 / 20 = 50 seconds. Blood Area therefore waits roughly seven
        // times as long as Predator Leap.
        Map<TechniqueId, Integer> cooldowns = new EnumMap<>(TechniqueId.class);

        // Predator Leap: kurzer Cooldown für aggressive Jagd (7 Sek.)
        cooldowns.put(TechniqueId.DEMON_PREDATOR_LEAP, 140);

        // Frenzied Claws: 9-Sek.-Cooldown
        cooldowns.put(TechniqueId.DEMON_FRENZIED_CLAWS, 180);

        // Blood Slash: 14-Sek.-Cooldown
        cooldowns.put(TechniqueId.DEMON_BLOOD_SLASH, 280);

        // Blood Area: 50-Sek.-Cooldown
        cooldowns.put(TechniqueId.DEMON_BLOOD_AREA, 1000);

        return cooldowns;
    }

    // =========================================================================
    // Technique Execution Conditions
    // =========================================================================

    private static Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> createTechniqueConditions() {
        // Each technique gets a list of ConditionPhase windows. A window has a start and end time,
        // an EnumSet of the conditions active inside it and, where needed, a map of strengths for
        // those conditions. Windows may overlap and may start below zero. For example, both
        // Predator Leap windows (-10..10 and 0..16) lock rotation, so together they cover -10
        // through 16, while the forward push applies only from 0 to 16.
        Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> conditions = new EnumMap<>(TechniqueId.class);

        // ── Predator Leap ──────────────────────────────────────────────────────
        // Phase 1 (t=-10..10): Rotation sperren
        // Phase 2 (t=0..16): Rotation sperren und Vorstoß nach vorn
        conditions.put(TechniqueId.DEMON_PREDATOR_LEAP, List.of(
                new TechniqueExecutionState.ConditionPhase(-10, 10,
                        EnumSet.of(TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(0, 16,
                        EnumSet.of(TechniqueExecutionState.Condition.LOCK_ROTATION,
                                   TechniqueExecutionState.Condition.PUSH_FORWARD),
                        Map.of(TechniqueExecutionState.Condition.PUSH_FORWARD, 0.08f))
        ));

        // ── Frenzied Claws ─────────────────────────────────────────────────────
        // Phase 1 (t=0..18): Rotation sperren und Vorstoß nach vorn
        // Phase 2 (t=18..27): Rotation sperren
        conditions.put(TechniqueId.DEMON_FRENZIED_CLAWS, List.of(
                new TechniqueExecutionState.ConditionPhase(0, 18,
                        EnumSet.of(TechniqueExecutionState.Condition.LOCK_ROTATION,
                                   TechniqueExecutionState.Condition.PUSH_FORWARD),
                        Map.of(TechniqueExecutionState.Condition.PUSH_FORWARD, 0.15f)),
                new TechniqueExecutionState.ConditionPhase(18, 27,
                        EnumSet.of(TechniqueExecutionState.Condition.LOCK_ROTATION))
        ));

        // ── Blood Slash ────────────────────────────────────────────────────────
        // Phase 1 (t=-1..4): AI-Targeting deaktivieren
        // Phase 2 (t=0..25): stillstehen und Rotation sperren
        conditions.put(TechniqueId.DEMON_BLOOD_SLASH, List.of(
                new TechniqueExecutionState.ConditionPhase(-1, 4,
                        EnumSet.of(TechniqueExecutionState.Condition.DISABLE_AI_TARGETING)),
                new TechniqueExecutionState.ConditionPhase(0, 25,
                        EnumSet.of(TechniqueExecutionState.Condition.FREEZE_MOVEMENT,
                                   TechniqueExecutionState.Condition.LOCK_ROTATION))
        ));

        // ── Blood Area ─────────────────────────────────────────────────────────
        // Phase 1 (t=-10..10): stillstehen und Rotation sperren
        // Phase 2 (t=0..63): bewegungslos
        conditions.put(TechniqueId.DEMON_BLOOD_AREA, List.of(
                new TechniqueExecutionState.ConditionPhase(-10, 10,
                        EnumSet.of(TechniqueExecutionState.Condition.FREEZE_MOVEMENT,
                                   TechniqueExecutionState.Condition.LOCK_ROTATION)),
                new TechniqueExecutionState.ConditionPhase(0, 63,
                        EnumSet.of(TechniqueExecutionState.Condition.FREEZE_MOVEMENT))
        ));

        // Only PUSH_FORWARD is given a strength: 0.08 for Predator Leap and 0.15 for Frenzied
        // Claws, nearly twice as much. Blood Slash disables targeting from -1, one unit before its
        // freeze window opens at 0. Blood Area's two windows keep movement frozen from -10 up to
        // 63.
        return conditions;
    }

    // =========================================================================
    // Animationen
    // =========================================================================

    private static Map<TechniqueId, ResourceLocation> createPreExecutionAnimations() {
        // Only Blood Area gets a pre-execution animation; the other three techniques have no key
        // in this map.
        Map<TechniqueId, ResourceLocation> animations = new EnumMap<>(TechniqueId.class);

        // Blood Area: Animation vor der Ausführung
        animations.put(TechniqueId.DEMON_BLOOD_AREA,
                new ResourceLocation("kimetsucraft", "demon/blood_area"));

        return animations;
    }

    /**
     * Private so the class, which only holds the static INSTANCE, cannot be instantiated.
     */
    private DemonBreathingConfig() {}
}
