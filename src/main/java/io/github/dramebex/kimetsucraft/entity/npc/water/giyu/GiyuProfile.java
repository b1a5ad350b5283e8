package io.github.dramebex.kimetsucraft.entity.npc.water.giyu;

import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.EquipmentConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.water.WaterBreathingConfig;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.world.item.Items;

/**
 * Giyu Tomioka - Hashira Nuoc. 500HP, 9 dmg, 0.22 speed, 15 armor.
 * Stats: DEX=9, SPD=3, RNG=8, VIT=0, CON=10, REGEN=8.
 *
 * <p>Dung moi ky thuat va combo cua breath nuoc; Dead Calm co trong so rieng
 * (defensive, uu tien khi can chien va khi HP thap).</p>
 */
public final class GiyuProfile {

    private GiyuProfile() {}

    public static final NpcProfile INSTANCE = NpcProfile.builder()
            .id("kimetsucraft:giyu")
            .displayName("Giyu Tomioka")
            .dialogueId("hashira_giyu")
            .breathingConfig(WaterBreathingConfig.INSTANCE)
            .texture("kimetsucraft", "textures/entity/npc/giyu.png")
            .model("kimetsucraft", "geo/npc_model.geo.json")
            .animation("kimetsucraft", "animations/npc/slayer_npc_v3.animation.json")
            // Stats: 500HP, 9 dmg, 0.22 speed, 15 armor.
            .maxHealth(500.0)
            .attackDamage(9.0)
            .movementSpeed(0.22)
            .armor(15.0)
            .knockbackResistance(0.7)
            .stat(StatType.DEXTERITY, 9)
            .stat(StatType.SPEED, 3)
            .stat(StatType.RANGE, 8)
            .stat(StatType.VITALITY, 0)
            .stat(StatType.CONCENTRATION, 10)
            .stat(StatType.REGENERATION, 8)
            .allowAllTechniquesFromBreath()
            .allowAllCombosFromBreath()
            .comboPreference(0.55f)
            // Dead Calm: base 40, close melee 60, low HP defensive 80.
            .weightOverride(TechniqueId.WATER_DEAD_CALM,
                    WeightedSkillSelector.TechniqueWeightConfig.builder()
                            .baseScore(40)
                            .closeMelee(60)
                            .lowHpDefensive(80)
                            .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.DEFENSIVE)
                            .build())
            .equipment(EquipmentConfig.builder()
                    .mainHand(ModItems.WATER_NICHIRIN.get())
                    .addGuaranteedDrop(ModItems.WATER_NICHIRIN.get())
                    .addDrop(Items.f_42415_, 0.5F)
                    .equipmentDropChance(0.05f)
                    .build())
            .build();
}
