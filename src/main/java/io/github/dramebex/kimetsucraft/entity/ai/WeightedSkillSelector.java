/*
 * Picks one technique or combo for an NPC to use against a target by scoring every allowed
 * candidate, keeping the four highest scores and drawing one of them at random in proportion to
 * its score. selectBestSkill filters candidates through precast checks, cooldowns and, for
 * thunder-breathing slayer NPCs, ThunderNpcTactics. calculateScore then adds distance-band and
 * low-health bonuses from a TechniqueWeightConfig and subtracts a penalty for recent use, and
 * applyComboBias scales the result by combo preference. Each instance keeps a newest-first history
 * of its last ten picks, shared by all calls on it, which drives that penalty. getDebugScores
 * reports scores without picking or recording anything.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BreathingConfig;
import io.github.dramebex.kimetsucraft.entity.npc.thunder.ThunderNpcTactics;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * 重み付きランダム技選択器
 *
 * <p>スコア計算 → 上位N件受取 → スコア比例ランダム選択 の流れで
 * 技の使用バラエティを確保する。
 *
 * <p>履歴はインスタンスごとに最新10件を保持し、
 * 連続使用ペナルティ（技数補正付き）を適用する。
 */
public class WeightedSkillSelector {

    // ===== 距離閾値（ブロック単位） =====
    private static final double CLOSE_RANGE_MAX = 5.0;
    /**
     * Distance bands are inclusive at the top: 5.0 counts as close, 7.0 as mid and 12.0 as long,
     * so exactly one of the three range bonuses applies.
     */
    private static final double MID_RANGE_MAX = 10.0;

    // ===== HP 閾値 =====
    private static final double LOW_HP_THRESHOLD = 0.4;

    // ===== 履歴 =====
    private static final int MAX_HISTORY_SIZE = 10;

    /**
     * 技のスコア補正設定
     */
    public record TechniqueWeightConfig(
            int baseScore,
            int closeMeleeBonus,
            int midRangeBonus,
            int longRangeBonus,
            int lowHpDefensiveBonus,
            int targetLowHpBonus,
            SkillCategory category
    ) {
        /**
         * Each config carries a category, and the fallback configs below use MELEE for techniques
         * and COMBO for combos.
         */
        public enum SkillCategory {
            MELEE,        // 近距離単発攻撃系
            GAP_CLOSER,   // 移動系
            AOE_CONTROL,  // 範囲/制御系
            DEFENSIVE,    // 防御/回避系
            FINISHER,     // フィニッシャー系
            COMBO         // コンボ技
        }

        /**
         * Starts from baseScore 20, all bonuses 0 and category MELEE, so callers set only the
         * fields they need.
         */
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private int baseScore = 20;
            private int closeMeleeBonus = 0;
            private int midRangeBonus = 0;
            private int longRangeBonus = 0;
            private int lowHpDefensiveBonus = 0;
            private int targetLowHpBonus = 0;
            private SkillCategory category = SkillCategory.MELEE;

            public Builder baseScore(int score) {
                this.baseScore = score;
                return this;
            }

            public Builder closeMelee(int bonus) {
                this.closeMeleeBonus = bonus;
                return this;
            }

            public Builder midRange(int bonus) {
                this.midRangeBonus = bonus;
                return this;
            }

            public Builder longRange(int bonus) {
                this.longRangeBonus = bonus;
                return this;
            }

            public Builder lowHpDefensive(int bonus) {
                this.lowHpDefensiveBonus = bonus;
                return this;
            }

            public Builder targetLowHp(int bonus) {
                this.targetLowHpBonus = bonus;
                return this;
            }

            public Builder category(SkillCategory cat) {
                this.category = cat;
                return this;
            }

            /**
             * Builder calls can come in any order, and a later call to the same setter overwrites
             * the earlier one; build copies the current values into an immutable record.
             */
            public TechniqueWeightConfig build() {
                return new TechniqueWeightConfig(
                        baseScore, closeMeleeBonus, midRangeBonus, longRangeBonus,
                        lowHpDefensiveBonus, targetLowHpBonus, category
                );
            }
        }
    }

    /**
     * 連続使用ペナルティ（位置ベース）
     * 配列インデックス: 0=直前使用, 1=2回前, ...
     */
    private static final int[] HISTORY_PENALTIES = {70, 67, 64, 61, 58, 56, 53, 50, 47, 45};
    /**
     * HISTORY_PENALTIES has one entry per history slot, ten in all, matching MAX_HISTORY_SIZE, so
     * every slot has a penalty. REFERENCE_SKILL_COUNT is the candidate count at or above which
     * that penalty applies in full.
     */
    private static final int REFERENCE_SKILL_COUNT = 8; // 基準技数

    /** このスコア以下の候補は除外する（低スコアの技を排除） */
    private static final int MIN_SCORE_THRESHOLD = 10;

    /** ランダム選択の候補数（上位N件） */
    private static final int TOP_SKILLS_COUNT = 4;

    // ===== インスタンス変数 =====

    /** 技使用履歴（最新が先頭） */
    private final Deque<String> skillHistory = new ArrayDeque<>(MAX_HISTORY_SIZE);
    /**
     * One generator per selector drives the roulette draw, so two selectors do not share random
     * state.
     */
    private final Random random = new Random();

    // ===== スコア付き技リスト（内部用） =====
    private record ScoredSkill(String id, boolean isCombo, int score) implements Comparable<ScoredSkill> {
        @Override
        public int compareTo(ScoredSkill other) {
            // Arguments are reversed so that sorting puts higher scores first; Collections.sort is
            // stable, so tied entries keep their insertion order, with techniques ahead of combos.
            return Integer.compare(other.score, this.score); // 降順
        }
    }

    /**
     * 選択結果
     */
    public record SelectionResult(
            @Nullable TechniqueId technique,
            @Nullable TechniqueCombo combo,
            boolean isCombo,
            int finalScore
    ) {
        /**
         * A result counts as empty only when neither field is set; the factories below always set
         * exactly one or neither.
         */
        public boolean isEmpty() {
            return technique == null && combo == null;
        }

        public static SelectionResult empty() {
            return new SelectionResult(null, null, false, 0);
        }

        public static SelectionResult ofTechnique(TechniqueId id, int score) {
            return new SelectionResult(id, null, false, score);
        }

        public static SelectionResult ofCombo(TechniqueCombo combo, int score) {
            return new SelectionResult(null, combo, true, score);
        }
    }

    // =========================================================================
    // メイン選択メソッド
    // =========================================================================

    /**
     * 最適な技/コンボを選択する
     *
     * @param npc              使用するNPC
     * @param breathData       呼吸データ
     * @param cooldownManager  クールダウンマネージャー
     * @param breathingConfig  呼吸設定
     * @param target           ターゲット
     * @param allowedTechniques 使用可能な技リスト
     * @param allowedCombos    使用可能なコンボIDリスト
     */
    public SelectionResult selectBestSkill(
            LivingEntity npc,
            MobBreathData breathData,
            NpcCooldownManager cooldownManager,
            BreathingConfig breathingConfig,
            LivingEntity target,
            TechniqueId[] allowedTechniques,
            String[] allowedCombos
    ) {
        // Takes the combo preference from the config, or 0.5 (neutral) when the config is null,
        // and passes an empty override map, so every technique falls back to the config's weights.
        return selectBestSkill(npc, breathData, cooldownManager, breathingConfig, target,
                allowedTechniques, allowedCombos,
                breathingConfig != null ? breathingConfig.defaultComboPreference() : 0.5f,
                Map.of());
    }

    public SelectionResult selectBestSkill(
            LivingEntity npc,
            MobBreathData breathData,
            NpcCooldownManager cooldownManager,
            BreathingConfig breathingConfig,
            LivingEntity target,
            TechniqueId[] allowedTechniques,
            String[] allowedCombos,
            float comboPreference
    ) {
        // Same as the full overload with no per-technique weight overrides.
        return selectBestSkill(npc, breathData, cooldownManager, breathingConfig, target,
                allowedTechniques, allowedCombos, comboPreference, Map.of());
    }

    /**
     * comboPreference 付きの最適な技/コンボ選択
     *
     * @param comboPreference 0.0=普通の技優先, 0.5=中立, 1.0=派生優先
     */
    public SelectionResult selectBestSkill(
            LivingEntity npc,
            MobBreathData breathData,
            NpcCooldownManager cooldownManager,
            BreathingConfig breathingConfig,
            LivingEntity target,
            TechniqueId[] allowedTechniques,
            String[] allowedCombos,
            float comboPreference,
            Map<TechniqueId, TechniqueWeightConfig> techniqueWeightOverrides
    ) {
        // With no target, or when m_6084_ on the target returns false, nothing is scored and the
        // history is left untouched.
        if (target == null || !target.m_6084_()) {
            return SelectionResult.empty();
        }

        // Distance and the two health ratios are computed once and shared by every candidate's
        // score; each ratio is m_21223_ divided by m_21233_ and is compared against 0.4.
        double distance = npc.m_20270_(target);
        float npcHpPercent = npc.m_21223_() / npc.m_21233_();
        float targetHpPercent = target.m_21223_() / target.m_21233_();

        // スコア計算（技+コンボ両方）
        List<ScoredSkill> scoredSkills = new ArrayList<>();

        // Thunder tactics apply only when the breath type is THUNDER and the NPC is a
        // BaseSlayerNpcEntity; in every other case thunderSlayer stays null and all thunder steps
        // below are skipped. The context is inspected once and reused for every candidate.
        BaseSlayerNpcEntity thunderSlayer = breathingConfig.breathType() == BreathType.THUNDER
                ? npc instanceof BaseSlayerNpcEntity slayerNpc ? slayerNpc : null
                : null;
        ThunderNpcTactics.SelectionContext thunderContext = thunderSlayer != null
                ? ThunderNpcTactics.inspect(thunderSlayer, target)
                : null;

        // Counts every allowed entry, including ones later skipped by checks or cooldowns, and
        // this count scales the repeat penalty.
        int totalAvailableSkills = allowedTechniques.length + allowedCombos.length;

        // A technique is skipped before scoring if it fails its precast checks, is on cooldown, or
        // is blocked by thunder tactics.
        for (TechniqueId techId : allowedTechniques) {
            if (!Techniques.passesPrecastChecks(npc, techId)) continue;
            if (cooldownManager.isTechniqueOnCooldown(techId)) continue;
            if (thunderSlayer != null && !ThunderNpcTactics.canUseTechnique(thunderContext, techId)) continue;

            // The override map's entry for this technique, if there is one, replaces the breathing
            // config's weight for it.
            int score = calculateTechniqueScore(techId, cooldownManager, breathingConfig,
                    distance, npcHpPercent, targetHpPercent, totalAvailableSkills,
                    techniqueWeightOverrides.get(techId));

            // The thunder adjustment may be negative, so the sum is floored at 0 before the combo
            // bias is applied.
            if (thunderSlayer != null) {
                score = Math.max(0, score + ThunderNpcTactics.techniqueScoreAdjustment(thunderContext, techId));
            }

            // comboPreference による技スコアへの影響（コンボ優先時は技スコアを下げる）
            score = applyComboBias(score, false, comboPreference);

            // Only scores strictly above 10 survive: a score of exactly 10 is dropped, and so is
            // anything driven to 0 by penalties or cooldown.
            if (score > MIN_SCORE_THRESHOLD) {
                scoredSkills.add(new ScoredSkill(techId.name(), false, score));
            }
        }

        // Combos are keyed by string ID; an ID unknown to the config, or a combo that fails
        // isComboAvailable, is skipped. Combos have no override map and always use comboWeights
        // from the config.
        for (String comboId : allowedCombos) {
            TechniqueCombo combo = breathingConfig.getComboById(comboId);
            if (combo == null || !isComboAvailable(comboId, combo, cooldownManager, breathingConfig, npc)) continue;
            if (thunderSlayer != null && !ThunderNpcTactics.canUseCombo(thunderContext, comboId)) continue;

            // Combo scoring returns 0 while the combo is on cooldown, so even when
            // isComboAvailable skips the cooldown check, such a combo is then removed by the
            // threshold.
            int score = calculateComboScore(comboId, combo, cooldownManager, breathingConfig,
                    distance, npcHpPercent, targetHpPercent, totalAvailableSkills);

            if (thunderSlayer != null) {
                score = Math.max(0, score + ThunderNpcTactics.comboScoreAdjustment(thunderContext, comboId));
            }

            // comboPreference による派生スコアへの影響（コンボ優先時は派生スコアを上げる）
            score = applyComboBias(score, true, comboPreference);

            if (score > MIN_SCORE_THRESHOLD) {
                scoredSkills.add(new ScoredSkill(comboId, true, score));
            }
        }

        // Empty when every candidate was filtered out or scored 10 or less, and in that case
        // nothing is recorded.
        if (scoredSkills.isEmpty()) {
            return SelectionResult.empty();
        }

        // スコア降順でソートして上位N件を取得
        Collections.sort(scoredSkills);
        // Keeps at most four candidates; for example, six survivors with scores 90, 80, 60, 40,
        // 30, 20 leave 90, 80, 60 and 40 in the draw.
        List<ScoredSkill> topSkills = scoredSkills.subList(0, Math.min(TOP_SKILLS_COUNT, scoredSkills.size()));

        // 重み付きランダム選択
        ScoredSkill selected = weightedRandomSelect(topSkills);

        // 履歴に記録
        recordUsage(selected.id());

        // 結果を返す
        if (selected.isCombo()) {
            // The combo is looked up again by its ID, which was already resolved to a non-null
            // combo during scoring.
            TechniqueCombo combo = breathingConfig.getComboById(selected.id());
            return SelectionResult.ofCombo(combo, selected.score());
        } else {
            // Technique entries were stored under techId.name(), so valueOf maps them back to the
            // same constant.
            TechniqueId techId = TechniqueId.valueOf(selected.id());
            return SelectionResult.ofTechnique(techId, selected.score());
        }
    }

    // =========================================================================
    // 重み付きランダム選択
    // =========================================================================

    /**
     * スコア比例のルーレット選択で1件を返す
     * スコアが高い技ほど選ばれやすいが、低スコア技にもチャンスがある
     */
    private ScoredSkill weightedRandomSelect(List<ScoredSkill> skills) {
        // A single candidate is returned without drawing a random number.
        if (skills.size() == 1) {
            return skills.get(0);
        }

        int totalWeight = 0;
        for (ScoredSkill skill : skills) {
            totalWeight += skill.score();
        }

        // Every candidate here scored above 10, so this branch and the final return are fallbacks
        // that keep the method from ever returning null.
        if (totalWeight <= 0) {
            return skills.get(0);
        }

        // Roulette draw: for scores 60, 30 and 10 the total is 100, and a draw of 0–59 picks the
        // first, 60–89 the second and 90–99 the third, giving 60%, 30% and 10%.
        int randomValue = random.nextInt(totalWeight);
        int cumulative = 0;

        for (ScoredSkill skill : skills) {
            cumulative += skill.score();
            if (randomValue < cumulative) {
                return skill;
            }
        }

        return skills.get(0);
    }

    // =========================================================================
    // スコア計算
    // =========================================================================

    private int calculateTechniqueScore(
            TechniqueId techId,
            NpcCooldownManager cooldownManager,
            BreathingConfig breathingConfig,
            double distance,
            float npcHpPercent,
            float targetHpPercent,
            int availableSkillCount
    ) {
        // Delegates with no override, so the weight comes only from the breathing config;
        // getDebugScores uses this form.
        return calculateTechniqueScore(techId, cooldownManager, breathingConfig,
                distance, npcHpPercent, targetHpPercent, availableSkillCount, null);
    }

    private int calculateTechniqueScore(
            TechniqueId techId,
            NpcCooldownManager cooldownManager,
            BreathingConfig breathingConfig,
            double distance,
            float npcHpPercent,
            float targetHpPercent,
            int availableSkillCount,
            @Nullable TechniqueWeightConfig override
    ) {
        // A technique on cooldown scores 0 here, regardless of its config.
        if (cooldownManager.isTechniqueOnCooldown(techId)) {
            return 0;
        }

        // A non-null override wins; otherwise the config's weight map is used.
        TechniqueWeightConfig config = override != null
                ? override
                : breathingConfig.techniqueWeights().get(techId);

        // With no configured weight a technique gets base 100 and no bonuses, well above the
        // default Builder base of 20.
        if (config == null) {
            config = new TechniqueWeightConfig(100, 0, 0, 0, 0, 0,
                    TechniqueWeightConfig.SkillCategory.MELEE);
        }

        return calculateScore(config, techId.name(), distance, npcHpPercent, targetHpPercent, availableSkillCount);
    }

    private int calculateComboScore(
            String comboId,
            TechniqueCombo combo,
            NpcCooldownManager cooldownManager,
            BreathingConfig breathingConfig,
            double distance,
            float npcHpPercent,
            float targetHpPercent,
            int availableSkillCount
    ) {
        // A combo on cooldown scores 0, which always falls at or below the selection threshold.
        if (cooldownManager.isComboOnCooldown(comboId)) {
            return 0;
        }

        TechniqueWeightConfig config = breathingConfig.comboWeights().get(comboId);

        // As with techniques, an unconfigured combo gets base 100 and no bonuses.
        if (config == null) {
            config = new TechniqueWeightConfig(100, 0, 0, 0, 0, 0,
                    TechniqueWeightConfig.SkillCategory.COMBO);
        }

        return calculateScore(config, comboId, distance, npcHpPercent, targetHpPercent, availableSkillCount);
    }

    /**
     * コンボの利用可否判定
     */
    boolean isComboAvailable(
            String comboId,
            TechniqueCombo combo,
            NpcCooldownManager cooldownManager,
            BreathingConfig breathingConfig,
            LivingEntity npc
    ) {
        // When the execution policy does not use per-step cooldowns, availability depends only on
        // the combo's own validity, and cooldowns are not checked here.
        if (!breathingConfig.npcExecutionPolicy().useComboStepCooldowns()) {
            return combo.isValid();
        }

        if (cooldownManager.isComboOnCooldown(comboId)) {
            return false;
        }

        // Only the first step is checked, both its cooldown and its precast checks; a combo with
        // no step 0 is never available under this policy.
        TechniqueCombo.ComboStep firstStep = combo.getStep(0);
        if (firstStep == null) {
            return false;
        }

        if (cooldownManager.isTechniqueOnCooldown(firstStep.techniqueId())) {
            return false;
        }

        return Techniques.passesPrecastChecks(npc, firstStep.techniqueId());
    }

    private int calculateScore(
            TechniqueWeightConfig config,
            String skillId,
            double distance,
            float npcHpPercent,
            float targetHpPercent,
            int availableSkillCount
    ) {
        // Score = base + one range bonus + NPC low-health bonus + target low-health bonus −
        // history penalty, floored at 0. For example, base 20 with closeMelee 30 at distance 3 and
        // the NPC at 0.3 health with lowHpDefensive 15 gives 65 before the penalty.
        int score = config.baseScore();

        // 距離補正
        if (distance <= CLOSE_RANGE_MAX) {
            score += config.closeMeleeBonus();
        } else if (distance <= MID_RANGE_MAX) {
            score += config.midRangeBonus();
        } else {
            score += config.longRangeBonus();
        }

        // 低HP防御補正
        if (npcHpPercent < LOW_HP_THRESHOLD) {
            score += config.lowHpDefensiveBonus();
        }

        // ターゲット低HP補正
        if (targetHpPercent < LOW_HP_THRESHOLD) {
            score += config.targetLowHpBonus();
        }

        // 連続使用ペナルティ（技数補正付き）
        score -= calculateHistoryPenalty(skillId, availableSkillCount);

        // Negative bonuses or a large penalty are clamped here, so scores are never negative.
        return Math.max(0, score);
    }

    /**
     * 派生選択バイアスをスコアに適用する
     *
     * <p>複数の技が利用可能なとき、comboPreference に応じて
     * コンボまたは通常技がより選ばれやすくなる。
     * comboPreference が 0.5 のときは変化なし（中立）。
     * バイアスはスコアに掛け算で作用するため、大きいスコアほど影響が大きい。
     *
     * @param baseScore       元のスコア
     * @param isCombo         コンボスキルかどうか
     * @param comboPreference 0.0(技優先) ～ 1.0(派生優先)
     * @return バイアス適用後のスコア
     */
    private int applyComboBias(int baseScore, boolean isCombo, float comboPreference) {
        // neutral = 0.5、各方向の最大倍率変化は基準から 80% (factor=0.8)
        float pref = Math.max(0.0f, Math.min(1.0f, comboPreference));
        // Preference is clamped to 0–1 first. At 0.75, delta is 0.25, so combos are multiplied by
        // 1.4 and techniques by 0.6, and a technique scoring 50 drops to 30. At 0.0, techniques
        // get 1.8 and combos 0.2.
        float delta = pref - 0.5f; // -0.5(技バイアス) ～ +0.5(派生バイアス)
        float comboMultiplier = 1.0f + delta * 0.8f * 2.0f;
        float techniqueMultiplier = 1.0f - delta * 0.8f * 2.0f;
        float multiplier = isCombo ? comboMultiplier : techniqueMultiplier;
        // After the preference clamp the multiplier already stays within 0.2–1.8, so this clamp
        // changes nothing for inputs between 0 and 1.
        multiplier = Math.max(0.2f, Math.min(1.8f, multiplier));
        // Rounding is to the nearest integer, and the result is not clipped to any upper limit.
        return Math.max(0, Math.round(baseScore * multiplier));
    }

    /**
     * 連続使用ペナルティを計算する（技数補正付き）
     * 使用可能技が少ない場合はペナルティを軽減して選択肢を維持する
     */
    private int calculateHistoryPenalty(String skillId, int availableSkillCount) {
        // The position counts every history entry, not just matches, so the penalty depends on how
        // long ago each use was.
        int position = 0;
        int totalPenalty = 0;

        for (String historyEntry : skillHistory) {
            // Each earlier use of the same ID adds the penalty for its slot: a skill used last
            // time and three picks ago (slots 0 and 2) collects 70 + 64 = 134.
            if (historyEntry.equals(skillId) && position < HISTORY_PENALTIES.length) {
                totalPenalty += HISTORY_PENALTIES[position];
            }
            position++;
        }

        // 技数補正: 基準数より少ない場合ペナルティを軽減
        float scale = Math.min(1.0f, availableSkillCount / (float) REFERENCE_SKILL_COUNT);
        // The penalty is scaled by allowed count / 8, capped at 1, so with 4 allowed entries the
        // 134 above becomes 67, and with 8 or more it stays 134.
        return Math.round(totalPenalty * scale);
    }

    // =========================================================================
    // 履歴管理
    // =========================================================================

    /**
     * 使用履歴を記録する
     */
    private void recordUsage(String skillId) {
        // Newest entries go to the front, matching the slot order of HISTORY_PENALTIES. A pick is
        // recorded when it is chosen, before the caller runs it.
        skillHistory.addFirst(skillId);
        // Trims the oldest entries so at most ten remain.
        while (skillHistory.size() > MAX_HISTORY_SIZE) {
            skillHistory.removeLast();
        }
    }

    /**
     * 履歴をクリアする
     */
    public void clearHistory() {
        skillHistory.clear();
    }

    /**
     * 履歴のコピーを返す
     */
    public List<String> getHistory() {
        // Returns a newest-first snapshot; changing the returned list does not affect this
        // selector.
        return new ArrayList<>(skillHistory);
    }

    /**
     * 履歴を設定する
     */
    public void setHistory(List<String> history) {
        // Expects the list newest first, the same order getHistory returns, so the two round-trip.
        // Entries beyond the first ten are ignored.
        skillHistory.clear();
        int count = 0;
        for (String entry : history) {
            if (count >= MAX_HISTORY_SIZE) break;
            skillHistory.addLast(entry);
            count++;
        }
    }

    // =========================================================================
    // デバッグ用
    // =========================================================================

    /**
     * 全技のスコアを計算して返す（デバッグ用）
     */
    public Map<String, Integer> getDebugScores(
            LivingEntity npc,
            NpcCooldownManager cooldownManager,
            BreathingConfig breathingConfig,
            LivingEntity target,
            TechniqueId[] allowedTechniques,
            String[] allowedCombos
    ) {
        // A LinkedHashMap keeps technique entries first and combos after, each in the order of the
        // allowed arrays.
        Map<String, Integer> scores = new LinkedHashMap<>();

        if (target == null || !target.m_6084_()) {
            return scores;
        }

        double distance = npc.m_20270_(target);
        float npcHpPercent = npc.m_21223_() / npc.m_21233_();
        float targetHpPercent = target.m_21223_() / target.m_21233_();
        int totalAvailableSkills = allowedTechniques.length + allowedCombos.length;

        // 技スコア
        for (TechniqueId techId : allowedTechniques) {
            // A technique that fails its precast checks is listed with 0 instead of being left
            // out. These scores omit thunder adjustments, combo bias and the threshold, and they
            // consult the history without recording anything.
            int score = Techniques.passesPrecastChecks(npc, techId)
                    ? calculateTechniqueScore(techId, cooldownManager, breathingConfig,
                            distance, npcHpPercent, targetHpPercent, totalAvailableSkills)
                    : 0;
            scores.put("[T] " + techId.name(), score);
        }

        // コンボスコア
        for (String comboId : allowedCombos) {
            TechniqueCombo combo = breathingConfig.getComboById(comboId);
            // Combos are filtered only by validity here, not by isComboAvailable; unknown or
            // invalid combos are left out of the map entirely.
            if (combo == null || !combo.isValid()) continue;
            int score = calculateComboScore(comboId, combo, cooldownManager, breathingConfig,
                    distance, npcHpPercent, targetHpPercent, totalAvailableSkills);
            // Keys are prefixed with "[T] " or "[C] " so technique and combo IDs stay distinct in
            // the map even if their names match.
            scores.put("[C] " + comboId, score);
        }

        return scores;
    }
}
