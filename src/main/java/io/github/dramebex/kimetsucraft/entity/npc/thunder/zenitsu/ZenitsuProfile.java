/*
 * Defines one fixed NPC profile, built once into the INSTANCE constant when the class initializes:
 * a thunder-breathing swordsman with its dialogue, texture, model and animation resources, combat
 * attributes, stat levels and equipment. It takes every technique and combo its breathing config
 * offers, then retunes one technique, Thunderclap and Flash, with its own context scores and its
 * own cooldown.
 */
package io.github.dramebex.kimetsucraft.entity.npc.thunder.zenitsu;

import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.EquipmentConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.thunder.ThunderBreathingConfig;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.world.item.Items;

public final class ZenitsuProfile {

    /**
     * The whole builder chain runs once, at class initialization, and each chained stat() call
     * names a different StatType, with VITALITY set explicitly to 0. The Thunderclap and Flash
     * weight override scores mid range (52) above long range (45) and close melee (30). Its
     * cooldown override of 80 is keyed by the same TechniqueId, so both entries must change
     * together if that id changes.
     */
    public static final NpcProfile INSTANCE = NpcProfile.builder()
            .id("kimetsucraft:zenitsu")
            .displayName("Zenitsu Agatsuma")
            .dialogueId("zenitsu")
            .breathingConfig(ThunderBreathingConfig.INSTANCE)
            .texture("kimetsucraft", "textures/entity/npc/zenitsu.png")
            .model("kimetsucraft", "geo/npc_model.geo.json")
            .animation("kimetsucraft", "animations/npc/slayer_npc_v3.animation.json")
            .maxHealth(280.0).attackDamage(8.0).movementSpeed(0.24).armor(7.0).knockbackResistance(0.4)
            .stat(StatType.DEXTERITY, 10).stat(StatType.SPEED, 8).stat(StatType.RANGE, 5)
            .stat(StatType.VITALITY, 0).stat(StatType.CONCENTRATION, 8).stat(StatType.REGENERATION, 6)
            .allowAllTechniquesFromBreath()
            .allowAllCombosFromBreath()
            .comboPreference(0.58f)
            .weightOverride(
                    TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH,
                    WeightedSkillSelector.TechniqueWeightConfig.builder()
                            .baseScore(34)
                            .closeMelee(30)
                            .midRange(52)
                            .longRange(45)
                            .lowHpDefensive(30)
                            .targetLowHp(35)
                            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.GAP_CLOSER)
                            .build()
            )
            .cooldownOverride(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, 80)
            .nextTechniqueDelay(18)
            .equipment(EquipmentConfig.builder()
                    .mainHand(ModItems.THUNDER_NICHIRIN.get())
                    .addGuaranteedDrop(ModItems.THUNDER_NICHIRIN.get())
                    .addDrop(Items.f_42415_, 2, 0.6f)
                    .equipmentDropChance(0.06f)
                    .build())
            .build();

    /**
     * Private so no instance is ever created; the class only hosts the constant.
     */
    private ZenitsuProfile() {
    }
}
