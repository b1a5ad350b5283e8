/*
 * Holds the numbers for a flame slayer NPC's stack passive: starting and floor stacks, gain per
 * hit, cap, damage per stack, decay delay and loss per decay step. Three presets are constants.
 * The Builder starts from the same values as DEFAULT, so builder().build() equals DEFAULT. Neither
 * the record nor the builder checks ranges, so values pass through as given.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

/**
 * 炎の剣士NPC用のパッシブ設定
 *
 * 炎の心念スタック、継続火傷のパラメータを定義
 *
 * @param initialStacks スポーン時の初期スタック数
 * @param minStacks 減少下限
 * @param stacksPerHit 攻撃時に加算するスタック数
 * @param maxStacks 最大スタック数
 * @param damagePerStack 1スタックあたりのダメージ
 * @param decayDelayTicks 減少開始までの遅延（ティック）
 * @param stacksLostPerDecay 減少間隔ごとの減少スタック数
 */
public record NpcFlamePassiveConfig(
        int initialStacks,
        int minStacks,
        int stacksPerHit,
        int maxStacks,
        float damagePerStack,
        int decayDelayTicks,
        int stacksLostPerDecay
) {
    /**
     * Starts at 0 stacks with a floor of 0, gains 1 per hit up to 20, deals 0.02 per stack, waits
     * 60 ticks before decaying (3 seconds at 20 ticks per second) and loses 1 stack per decay
     * step.
     */
    public static final NpcFlamePassiveConfig DEFAULT = new NpcFlamePassiveConfig(0, 0, 1, 20, 0.02f, 60, 1);

    /**
     * Compared with DEFAULT, this preset starts at 10 with a floor of 5, gains 2 per hit and waits
     * 80 ticks before decaying.
     */
    public static final NpcFlamePassiveConfig RENGOKU = new NpcFlamePassiveConfig(10, 5, 2, 20, 0.02f, 80, 1);

    /**
     * Lower cap of 15 and 0.015 per stack. It starts at 3 stacks and loses 2 stacks per decay
     * step.
     */
    public static final NpcFlamePassiveConfig GENERIC = new NpcFlamePassiveConfig(3, 0, 1, 15, 0.015f, 60, 2);

    /**
     * ビルダーパターンでインスタンスを生成
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters can be chained in any order. Each one overwrites a single field, and the last call
     * wins.
     */
    public static class Builder {
        private int initialStacks = 0;
        private int minStacks = 0;
        private int stacksPerHit = 1;
        private int maxStacks = 20;
        private float damagePerStack = 0.02f;
        private int decayDelayTicks = 60;
        private int stacksLostPerDecay = 1;

        public Builder initialStacks(int value) {
            this.initialStacks = value;
            return this;
        }

        public Builder minStacks(int value) {
            this.minStacks = value;
            return this;
        }

        public Builder stacksPerHit(int value) {
            this.stacksPerHit = value;
            return this;
        }

        public Builder maxStacks(int value) {
            this.maxStacks = value;
            return this;
        }

        public Builder damagePerStack(float value) {
            this.damagePerStack = value;
            return this;
        }

        public Builder decayDelayTicks(int value) {
            this.decayDelayTicks = value;
            return this;
        }

        public Builder stacksLostPerDecay(int value) {
            this.stacksLostPerDecay = value;
            return this;
        }

        /**
         * No checks are made, so, for example, a minStacks above maxStacks or a negative decay
         * delay reaches the record unchanged.
         */
        public NpcFlamePassiveConfig build() {
            return new NpcFlamePassiveConfig(
                    initialStacks, minStacks, stacksPerHit, maxStacks,
                    damagePerStack, decayDelayTicks, stacksLostPerDecay
            );
        }
    }
}
