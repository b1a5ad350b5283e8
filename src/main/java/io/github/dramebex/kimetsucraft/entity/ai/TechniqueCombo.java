/*
 * Describes a named combo as an ordered list of steps, each holding a TechniqueId, two delays and
 * two flags for the code that runs it. The ComboStep compact constructor clamps both delays to
 * zero on every construction path, and the convenience constructors and static factories only fill
 * in defaults. The Builder collects steps in call order, and build() hands an unmodifiable copy to
 * the record, so later builder calls do not change a combo that is already built. Steps are read
 * back by zero-based index through getStep, which returns null instead of throwing when the index
 * is out of range.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.ArrayList;
import java.util.List;

/**
 * 技コンボを定義するレコード
 *
 * <p>複数の技を連鎖させて発動する仕組み。各ステップで発動する技と、その遅延を定義します。</p>
 *
 * @param id コンボID
 * @param name コンボ名
 * @param steps コンボステップのリスト
 */
public record TechniqueCombo(
    String id,
    String name,
    List<ComboStep> steps
) {

    /**
     * コンボの1ステップを定義
     *
     * <p>各ステップには2つの遅延タイミングが設定可能:</p>
     * <ul>
     *   <li>delayFromStart: コンボ開始からこのステップまでの増分tick</li>
     *   <li>delayAfterCompletion: 前ステップ完了からこのステップまでの遅延tick</li>
     * </ul>
     *
     * <p>負の遅延は0に切り上げられます。</p>
     *
     * @param techniqueId 発動する技のID
     * @param delayFromStart コンボ開始（ステップ0）から発動までの増分tick
     * @param delayAfterCompletion 前ステップ完了から発動までの遅延tick
     * @param cleanConditions 発動前にconditionsをクリーンするか
     * @param skipPreExecution 発動時に事前処理をスキップするか
     */
    public record ComboStep(
        TechniqueId techniqueId,
        int delayFromStart,
        int delayAfterCompletion,
        boolean cleanConditions,
        boolean skipPreExecution
    ) {
        /**
         * Runs for every constructor, so a delay of -3 becomes 0 while 7 stays 7; techniqueId and
         * both flags are stored as given.
         */
        public ComboStep {
            delayFromStart = Math.max(0, delayFromStart);
            delayAfterCompletion = Math.max(0, delayAfterCompletion);
        }

        /** delayAfterCompletion=0, cleanConditions=false のコンストラクタ */
        public ComboStep(TechniqueId techniqueId, int delayFromStart) {
            // Chains to the canonical constructor, so the clamp still applies and both flags
            // become false.
            this(techniqueId, delayFromStart, 0, false, false);
        }

        /** delayAfterCompletion=0 のコンストラクタ */
        public ComboStep(TechniqueId techniqueId, int delayFromStart, boolean cleanConditions) {
            this(techniqueId, delayFromStart, 0, cleanConditions, false);
        }

        /** 即座に発動するステップ（cleanConditions=true） */
        public static ComboStep immediate(TechniqueId id) {
            // Unlike the one-argument withDelay, this default sets cleanConditions to true, so the
            // two factories differ in more than their delay.
            return new ComboStep(id, 0, 0, true, false);
        }

        /** 即座に発動するステップ */
        public static ComboStep immediate(TechniqueId id, boolean cleanConditions) {
            return new ComboStep(id, 0, 0, cleanConditions, false);
        }

        /** 遅延発動するステップ（cleanConditions=false） */
        public static ComboStep withDelay(TechniqueId id, int ticksFromStart) {
            // Goes through the three-argument constructor, which gives delayAfterCompletion 0 and
            // skipPreExecution false.
            return new ComboStep(id, ticksFromStart, false);
        }

        /** 遅延発動するステップ */
        public static ComboStep withDelay(TechniqueId id, int ticksFromStart, boolean cleanConditions) {
            return new ComboStep(id, ticksFromStart, 0, cleanConditions, false);
        }

        /**
         * 事前処理をスキップして指定tick後に発動するステップ。
         */
        public static ComboStep chained(TechniqueId id, int ticksFromStart, boolean cleanConditions) {
            // This is the only factory that sets skipPreExecution to true; the builder's
            // equivalent is thenChained, which also forces cleanConditions to true.
            return new ComboStep(id, ticksFromStart, 0, cleanConditions, true);
        }
    }

    /**
     * コンボのステップ数を取得
     */
    public int stepCount() {
        return steps.size();
    }

    /**
     * 指定インデックスのステップを取得
     *
     * @param index ステップインデックス（0始まり）
     * @return ステップ、範囲外の場合はnull
     */
    public ComboStep getStep(int index) {
        // The bounds check keeps negative or too-large indices away from List.get, which would
        // throw; for a three-step combo, index 3 returns null.
        if (index >= 0 && index < steps.size()) {
            return steps.get(index);
        }
        return null;
    }

    /**
     * コンボが有効か（ステップが1つ以上ある）
     */
    public boolean isValid() {
        // The null check covers a record built directly with a null list, where stepCount and
        // getStep would throw NullPointerException while this returns false.
        return steps != null && !steps.isEmpty();
    }

    /**
     * コンボビルダーを作成
     */
    public static Builder builder(String id, String name) {
        return new Builder(id, name);
    }

    /**
     * コンボのビルダークラス
     */
    public static class Builder {
        private final String id;
        private final String name;
        /**
         * The steps stay mutable only here, since build() copies them.
         */
        private final ArrayList<ComboStep> steps = new ArrayList<>();

        private Builder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * ステップを追加
         *
         * @param technique 発動する技
         * @param delayFromStart コンボ開始からの遅延tick
         * @return ビルダー（チェーン用）
         */
        public Builder then(TechniqueId technique, int delayFromStart) {
            // Uses the two-argument constructor, so both flags are false and delayAfterCompletion
            // is 0.
            steps.add(new ComboStep(technique, delayFromStart));
            return this;
        }

        /**
         * ステップを追加（条件クリーン付き）
         *
         * @param technique 発動する技
         * @param delayFromStart コンボ開始からの遅延tick
         * @param cleanConditions 発動前にconditionsをクリーンするか
         * @return ビルダー（チェーン用）
         */
        public Builder then(TechniqueId technique, int delayFromStart, boolean cleanConditions) {
            steps.add(new ComboStep(technique, delayFromStart, 0, cleanConditions, false));
            return this;
        }

        /**
         * ステップを追加（前ステップ完了後からの遅延を指定）
         *
         * @param technique 発動する技
         * @param delayAfterCompletion 前ステップ完了からの遅延tick
         * @return ビルダー（チェーン用）
         */
        public Builder thenAfterCompletion(TechniqueId technique, int delayAfterCompletion) {
            // delayFromStart is fixed at 0 here, so all of this step's timing comes from
            // delayAfterCompletion.
            steps.add(new ComboStep(technique, 0, delayAfterCompletion, false, false));
            return this;
        }

        /**
         * 事前処理をスキップし、conditionsをクリーンして発動するステップを追加。
         *
         * @param technique 発動する技
         * @param delayFromStart コンボ開始からの遅延tick
         * @return ビルダー（チェーン用）
         */
        public Builder thenChained(TechniqueId technique, int delayFromStart) {
            steps.add(new ComboStep(technique, delayFromStart, 0, true, true));
            return this;
        }

        /**
         * ステップを追加（遅延なし）
         *
         * @param technique 発動する技
         * @return ビルダー（チェーン用）
         */
        public Builder then(TechniqueId technique) {
            // Same as then(technique, 0): a zero start delay with both flags false.
            return then(technique, 0, false);
        }

        /**
         * コンボを構築
         */
        public TechniqueCombo build() {
            // List.copyOf takes a snapshot, so calling then after build() adds to this builder's
            // own list for the next build without touching combos already built.
            return new TechniqueCombo(id, name, List.copyOf(steps));
        }
    }
}
