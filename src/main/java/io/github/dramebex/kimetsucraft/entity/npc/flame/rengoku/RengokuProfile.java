/*
 * Defines the NpcProfile for a named flame NPC as a single static instance. Unlike the generic
 * flame profile, it unlocks every technique and combo that its breathing config provides. It then
 * reweights two techniques for the skill selector, adds a wait between techniques and attaches a
 * flame passive that stacks per hit. The equipment block always drops the held sword, on top of
 * the chance-based vanilla drops.
 */
package io.github.dramebex.kimetsucraft.entity.npc.flame.rengoku;

import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.EquipmentConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcFlamePassiveConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.flame.FlameBreathingConfig;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.world.item.Items;

/**
 * 煉獄杏寿郎のNPCプロファイル定義
 *
 * <p>炎パッシブにより攻撃を当てるたびにダメージが上昇する。
 *
 * @see NpcProfile
 */
public final class RengokuProfile {

    private RengokuProfile() {}

    /**
     * Each weightOverride replaces the selector's weights for that one technique only.
     * FLAME_RENGOKU scores highest against a low-HP target (100 against 50 for FLAME_TIGER) and is
     * tagged FINISHER. FLAME_TIGER has the higher baseScore (35 against 25) and is tagged MELEE.
     * In the passive, 4 stacks per hit against a cap of 20 reach the cap after 5 landed hits, and
     * 20 × 0.02 gives 0.40 at the cap. Stacks start at 0 and never go below 0. They lose 1 per
     * decay after a 60-tick delay.
     */
    public static final NpcProfile INSTANCE = NpcProfile.builder()
        .id("kimetsucraft:rengoku")
        .displayName("Kyojuro Rengoku")
        .dialogueId("hashira_rengoku")
        .breathingConfig(FlameBreathingConfig.INSTANCE)

        // Textures & Model & Animation
        .texture("kimetsucraft", "textures/entity/npc/rengoku.png")
        .model("kimetsucraft", "geo/npc_model_old.geo.json")
        .animation("kimetsucraft", "animations/npc/slayer_npc.animation.json")

        // 基本ステータス
        .maxHealth(550.0)
        .attackDamage(9.0)
        .movementSpeed(0.22)
        .armor(11.0)
        .knockbackResistance(0.7)
        .stat(StatType.DEXTERITY, 12)
        .stat(StatType.SPEED, 3)
        .stat(StatType.RANGE, 8)
        .stat(StatType.VITALITY, 0)
        .stat(StatType.CONCENTRATION, 10)
        .stat(StatType.REGENERATION, 8)

        // 全テクニック解禁
        .allowAllTechniquesFromBreath()
        .allowAllCombosFromBreath()
        .comboPreference(0.65f)

        // 炎柱固有の奥義 → FINISHER
        .weightOverride(TechniqueId.FLAME_RENGOKU,
            WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(25)
                .closeMelee(75)
                .midRange(60)
                .longRange(50)
                .lowHpDefensive(40)
                .targetLowHp(100)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.FINISHER)
                .build())
        // 炎の呼吸 炎虎 → MELEE
        .weightOverride(TechniqueId.FLAME_TIGER,
            WeightedSkillSelector.TechniqueWeightConfig.builder()
                .baseScore(35)
                .closeMelee(50)
                .midRange(50)
                .longRange(20)
                .lowHpDefensive(10)
                .targetLowHp(50)
                .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.MELEE)
                .build())

        // 次の技までの待機
        .nextTechniqueDelay(30)

        // Equipment & Drop
        .equipment(EquipmentConfig.builder()
            .mainHand(ModItems.FLAME_NICHIRIN.get())
            .addGuaranteedDrop(ModItems.FLAME_NICHIRIN.get())
            .addDrop(Items.f_42415_, 3, 0.75f)
            .addDrop(Items.f_42585_, 5, 0.5f)
            .addDrop(Items.f_42613_, 8, 0.3f)
            .equipmentDropChance(0.08f)
            .build())

        .flamePassiveConfig(NpcFlamePassiveConfig.builder()
            .initialStacks(0).minStacks(0).stacksPerHit(4).maxStacks(20)
            .damagePerStack(0.02f).decayDelayTicks(60).stacksLostPerDecay(1)
            .build())

        .build();
}
