/*
 * Provides the BreathingConfig that the testing NPC uses: flame breath, the same weight entry for
 * every TechniqueId except NONE, and the same short cooldown for each of them. All other
 * collections are empty and both floats are zero. Both maps are filled by looping over
 * TechniqueId.values(), so a newly added enum constant is covered without editing this class.
 */
package io.github.dramebex.kimetsucraft.entity.npc.testing;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.BreathingConfig;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * TestingNpcProfile用の呼吸設定。
 * 全テクニックを有効にする。
 */
public final class TestingBreathingConfig {

    private TestingBreathingConfig() {}

    /**
     * This runs during class initialization. The two helpers touch only local state, so they can
     * run while INSTANCE is still being assigned.
     */
    public static final BreathingConfig INSTANCE = new BreathingConfig(
        BreathType.FLAME,
        Collections.emptyList(),
        createAllTechniqueWeights(),  // All techniques allowed
        Collections.emptyMap(),
        createMinimalCooldowns(), // All cooldowns set to minimal (20 ticks = 1 second)
        Collections.emptyMap(),
        Collections.emptyMap(),
        0.0f,
        0.0f,
        Collections.emptySet(),
        Collections.emptyMap()
    );

    /** 全テクニックの重み設定を生成 */
    private static Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> createAllTechniqueWeights() {
        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weights =
            new EnumMap<>(TechniqueId.class);

        // 全テクニックを有効にし、高いベーススコアを設定
        for (TechniqueId techniqueId : TechniqueId.values()) {
            // NONE is skipped here and in the cooldown loop, so neither map has an entry for it.
            if (techniqueId == TechniqueId.NONE) continue;

            // Only baseScore and category are set; every other weight field keeps the builder's
            // defaults.
            weights.put(techniqueId, WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(100)  // 高いベーススコア
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE)
                .build());
        }

        return weights;
    }

    /** 全テクニックのクールダウンを最小値(20 ticks = 1秒)に設定 */
    private static Map<TechniqueId, Integer> createMinimalCooldowns() {
        Map<TechniqueId, Integer> cooldowns = new EnumMap<>(TechniqueId.class);

        // 全テクニックのクールダウンを最小値に
        for (TechniqueId techniqueId : TechniqueId.values()) {
            if (techniqueId == TechniqueId.NONE) continue;
            cooldowns.put(techniqueId, 20);  // 20 ticks = 1 second
        }

        return cooldowns;
    }
}
