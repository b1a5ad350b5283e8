/*
 * Builds the profile for the testing NPC once, when the class is initialized: a dummy with no
 * combos, zero movement speed, every stat at 20 and TestingBreathingConfig as its breathing
 * config.
 */
package io.github.dramebex.kimetsucraft.entity.npc.testing;

import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

/**
 * テスト用NPCのプロファイル定義。
 *
 * <p>全テクニックを使用可能にし、クールダウンを最小(1秒)に設定。
 */
public final class TestingNpcProfile {

    private TestingNpcProfile() {}

    /**
     * TestingNpcEntity.getDefaultProfileId returns this constant, so changing it changes which
     * profile the entity asks for.
     */
    public static final String ID = "kimetsucraft:testing_npc";

    public static final NpcProfile INSTANCE = createProfile();

    private static NpcProfile createProfile() {
        NpcProfile.Builder builder = NpcProfile.builder()
            .id(ID)
            .displayName("§e[TEST] §fTechnique Dummy")
            .breathingConfig(TestingBreathingConfig.INSTANCE)
            // モデル設定
            .texture("kimetsucraft", "textures/entity/npc/tanjiro.png")
            .model("kimetsucraft", "geo/npc_model_old.geo.json")
            .animation("kimetsucraft", "animations/npc/slayer_npc.animation.json")
            // 基本ステータス
            .maxHealth(1000.0)
            .attackDamage(1.0)
            .movementSpeed(0.0)
            .armor(20.0)
            .knockbackResistance(1.0)
            // 全ステータスを20に設定
            .stat(StatType.DEXTERITY, 20)
            .stat(StatType.SPEED, 20)
            .stat(StatType.RANGE, 20)
            .stat(StatType.VITALITY, 20)
            .stat(StatType.CONCENTRATION, 20)
            .stat(StatType.REGENERATION, 20)
            // コンボは使用しない
            .comboPreference(0.0f);

        // 全テクニックをallowedに追加
        for (TechniqueId techniqueId : TechniqueId.values()) {
            // Every TechniqueId except NONE is both allowed and given a cooldown override of 20.
            // This matches TestingBreathingConfig's cooldown map, so both sources agree whichever
            // one the profile's consumer reads.
            if (techniqueId == TechniqueId.NONE) continue;
            builder.allowTechnique(techniqueId);

            // 全テクニックのクールダウンを最小値(1秒)に設定
            builder.cooldownOverride(techniqueId, 20);
        }

        return builder.build();
    }
}
