/*
 * Builds one NpcProfile for a generic flame-breathing slayer NPC and keeps it in a static field,
 * so every entity that uses this profile reads the same instance. The profile pairs the shared
 * FlameBreathingConfig with a fixed stat block, five allowed flame techniques, two named combos
 * and an equipment block that sets the held sword and a loot table. All values are fixed when the
 * class is first initialized, and nothing here runs per entity.
 */
package io.github.dramebex.kimetsucraft.entity.npc.flame.generic;

import io.github.dramebex.kimetsucraft.entity.npc.base.EquipmentConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.flame.FlameBreathingConfig;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.world.item.Items;

/**
 * GenericFlameSlayerEntityのプロファイル定義
 */
public final class GenericFlameSlayerProfile {

    private GenericFlameSlayerProfile() {}

    /**
     * The comboPreference of 0.5f sits between TestingNpcProfile's 0.0f and RengokuProfile's
     * 0.65f. Only these five techniques are allowed, while RengokuProfile unlocks the whole
     * breath. In the drop entries the trailing float is the roll, and addDropRange adds a min and
     * max count: the wisteria dust entry rolls at 0.08 for 1 to 3 items. equipmentDropChance(0.0f)
     * applies to the main-hand sword set above.
     */
    public static final NpcProfile INSTANCE = NpcProfile.builder()
        .id("kimetsucraft:generic_flame_slayer")
        .displayName("Flame Slayer")
        .dialogueId("generic_flame_slayer")
        .breathingConfig(FlameBreathingConfig.INSTANCE)

        // モデル・基本ステータス
        .texture("kimetsucraft", "textures/entity/npc/flame_slayer.png")
        .model("kimetsucraft", "geo/npc_model_old.geo.json")
        .animation("kimetsucraft", "animations/npc/slayer_npc.animation.json")
        .maxHealth(80.0)
        .attackDamage(6.0)
        .movementSpeed(0.22)
        .armor(2.0)
        .knockbackResistance(0.3)
        .stat(StatType.DEXTERITY, 6)
        .stat(StatType.SPEED, 1)
        .stat(StatType.RANGE, 4)
        .stat(StatType.VITALITY, 4)
        .stat(StatType.CONCENTRATION, 5)
        .stat(StatType.REGENERATION, 8)

        // Techniques
        .allowTechnique(TechniqueId.FLAME_UNKNOWING_FIRE)
        .allowTechnique(TechniqueId.FLAME_RISING_SCORCHING_SUN)
        .allowTechnique(TechniqueId.FLAME_BLAZING_UNIVERSE)
        .allowTechnique(TechniqueId.FLAME_BLOOMING_UNDULATION)
        .allowTechnique(TechniqueId.FLAME_TIGER)

        // Combos
        .allowCombo("flame_triple_dash")
        .allowCombo("flame_rising_sun_combo")
        .comboPreference(0.5f)

        // Equipment・ドロップ設定
        .equipment(EquipmentConfig.builder()
            .mainHand(ModItems.BLACK_NICHIRIN.get())
            // バニラアイテムのドロップ
            .addDrop(Items.f_42406_, 0.65f)
            .addDropRange(Items.f_42416_, 1, 2, 0.45f)
            .addDropRange(Items.f_42587_, 2, 6, 0.55f)
            // 鬼殺隊コンテンツ
            .addDropRange(ModItems.WISTERIA_DUST.get(), 1, 3, 0.08f)
            .addDrop(ModItems.RAW_NICHIRIN_ORE.get(), 0.02f)
            .equipmentDropChance(0.0f)
            .build())

        .build();
}
