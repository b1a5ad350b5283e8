/*
 * Holds one slayer NPC's breathing setup: the breath type, its combos, and per-technique and
 * per-combo weights, cooldowns, condition phases, signature set, pre-execution animations and
 * execution policy. Each of the three constructors ends in the canonical one, whose compact body
 * replaces a null policy with NpcExecutionPolicy.LEGACY. Combo lookup by ID goes through a static
 * cache keyed by the record itself, so configs with equal components share one lookup map.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueCombo;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueExecutionState;
import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * 剣士NPC の呼吸スタイル設定
 *
 * <p>NPC が使用する呼吸の種類と、使用する技/コンボの重みを定義する。
 *
 * @param breathType NPC が使用する呼吸の種類
 * @param combos この呼吸の連撃一覧
 * @param techniqueWeights スキル別重み設定
 * @param comboWeights コンボ別重み設定
 * @param techniqueCooldowns スキル別クールダウン（ティック単位）
 * @param comboCooldowns コンボ別クールダウン（ティック単位）
 * @param techniqueConditions スキル別の条件フェーズ定義
 * @param defaultComboPreference デフォルトのコンボ使用傾向 (0.0=技のみ、1.0=コンボ優先)
 * @param aggressionModifier 積極性補正値
 * @param signatureTechniques 奥義として扱うスキルIDセット
 * @param preExecutionAnimations スキル別の実行前アニメーション
 * @param npcExecutionPolicy NPC の技実行ポリシー（null の場合は LEGACY）
 */
public record BreathingConfig(
        BreathType breathType,
        List<TechniqueCombo> combos,
        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> techniqueWeights,
        Map<String, WeightedSkillSelector.TechniqueWeightConfig> comboWeights,
        Map<TechniqueId, Integer> techniqueCooldowns,
        Map<String, Integer> comboCooldowns,
        Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> techniqueConditions,
        float defaultComboPreference,
        float aggressionModifier,
        Set<TechniqueId> signatureTechniques,
        Map<TechniqueId, ResourceLocation> preExecutionAnimations,
        NpcExecutionPolicy npcExecutionPolicy
) {
    /**
     * Every constructor reaches this body, so npcExecutionPolicy() never returns null.
     */
    public BreathingConfig {
        npcExecutionPolicy = npcExecutionPolicy == null ? NpcExecutionPolicy.LEGACY : npcExecutionPolicy;
    }

    /**
     * Form for configs without an explicit policy; the policy is fixed to LEGACY.
     */
    public BreathingConfig(
            BreathType breathType,
            List<TechniqueCombo> combos,
            Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> techniqueWeights,
            Map<String, WeightedSkillSelector.TechniqueWeightConfig> comboWeights,
            Map<TechniqueId, Integer> techniqueCooldowns,
            Map<String, Integer> comboCooldowns,
            Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> techniqueConditions,
            float defaultComboPreference,
            float aggressionModifier,
            Set<TechniqueId> signatureTechniques,
            Map<TechniqueId, ResourceLocation> preExecutionAnimations) {
        this(
                breathType,
                combos,
                techniqueWeights,
                comboWeights,
                techniqueCooldowns,
                comboCooldowns,
                techniqueConditions,
                defaultComboPreference,
                aggressionModifier,
                signatureTechniques,
                preExecutionAnimations,
                NpcExecutionPolicy.LEGACY);
    }

    /**
     * Shortest form: it passes an empty pre-execution animation map and the LEGACY policy.
     */
    public BreathingConfig(
            BreathType breathType,
            List<TechniqueCombo> combos,
            Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> techniqueWeights,
            Map<String, WeightedSkillSelector.TechniqueWeightConfig> comboWeights,
            Map<TechniqueId, Integer> techniqueCooldowns,
            Map<String, Integer> comboCooldowns,
            Map<TechniqueId, List<TechniqueExecutionState.ConditionPhase>> techniqueConditions,
            float defaultComboPreference,
            float aggressionModifier,
            Set<TechniqueId> signatureTechniques) {
        this(
                breathType,
                combos,
                techniqueWeights,
                comboWeights,
                techniqueCooldowns,
                comboCooldowns,
                techniqueConditions,
                defaultComboPreference,
                aggressionModifier,
                signatureTechniques,
                Collections.emptyMap(),
                NpcExecutionPolicy.LEGACY);
    }

    // getComboById用のキャッシュ
    private static final Map<BreathingConfig, Map<String, TechniqueCombo>> COMBO_CACHE = new HashMap<>();

    /**
     * ID でコンボを検索
     *
     * @param comboId コンボの ID
     * @return 該当するコンボ（見つからない場合は null）
     */
    @Nullable
    public TechniqueCombo getComboById(String comboId) {
        // Record equality compares all components, so two configs built from equal arguments share
        // one cached entry. The map for a config is built on its first lookup and reused
        // afterwards, and entries are never removed from the cache.
        Map<String, TechniqueCombo> cache = COMBO_CACHE.computeIfAbsent(this, cfg -> {
            Map<String, TechniqueCombo> map = new HashMap<>();
            // If two combos share an ID, the later one in the list replaces the earlier one.
            for (TechniqueCombo combo : cfg.combos()) {
                map.put(combo.id(), combo);
            }
            return map;
        });
        // An ID with no matching combo gives null.
        return cache.get(comboId);
    }
}
