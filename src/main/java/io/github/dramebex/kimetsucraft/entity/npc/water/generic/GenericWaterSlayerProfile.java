/*
 * Builds one static NpcProfile for a generic water-breathing slayer NPC by chaining a builder over
 * identity, dialogue and asset paths, base attributes, stat levels, the permitted techniques and
 * combos, and an equipment config that holds both the held weapon and the loot list. The profile
 * is assembled once, when the class is initialised, and is read through INSTANCE.
 */
package io.github.dramebex.kimetsucraft.entity.npc.water.generic;

import io.github.dramebex.kimetsucraft.entity.npc.base.EquipmentConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.water.WaterBreathingConfig;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.world.item.Items;

/**
 * Water Slayer chung - NPC tho nuoc voi 5 ky thuat nuoc co ban va 2 combo.
 *
 * <p>Drop: vat pham thuong + Wisteria Dust va Raw Nichirin Ore hiem; cam Black Nichirin.</p>
 */
public final class GenericWaterSlayerProfile {

    /**
     * Private constructor, because the class carries only the static INSTANCE and is never
     * instantiated.
     */
    private GenericWaterSlayerProfile() {}

    /**
     * Asset paths are given as namespace and path pairs. addDrop takes an item and a chance, while
     * addDropRange also takes a minimum and maximum count; the third entry, for example, drops 2
     * to 6 items with a 0.55 chance. The main-hand weapon has an equipment drop chance of zero, so
     * loot comes from the drop list alone. Knockback resistance 0.2 sits outside the stat summary
     * above.
     */
    public static final NpcProfile INSTANCE = NpcProfile.builder()
            .id("kimetsucraft:generic_water_slayer")
            .displayName("Water Slayer")
            .dialogueId("generic_water_slayer")
            .breathingConfig(WaterBreathingConfig.INSTANCE)
            .texture("kimetsucraft", "textures/entity/npc/water_slayer.png")
            .model("kimetsucraft", "geo/npc_model.geo.json")
            .animation("kimetsucraft", "animations/npc/slayer_npc_v3.animation.json")
            // Stats: 60HP, 6 dmg, 0.22 speed, 4 armor. DEX=5, SPD=1, RNG=3, VIT=3, CON=5, REGEN=12.
            //
            // Combos: preference 0.5 balanced (aggressive vs wheel).
            .maxHealth(60.0)
            .attackDamage(6.0)
            .movementSpeed(0.22)
            .armor(4.0)
            .knockbackResistance(0.2)
            .stat(StatType.DEXTERITY, 5)
            .stat(StatType.SPEED, 1)
            .stat(StatType.RANGE, 3)
            .stat(StatType.VITALITY, 3)
            .stat(StatType.CONCENTRATION, 5)
            .stat(StatType.REGENERATION, 12)
            .allowTechnique(TechniqueId.WATER_SURFACE_SLASH)
            .allowTechnique(TechniqueId.WATER_FLOWING_DANCE)
            .allowTechnique(TechniqueId.WATER_WHEEL)
            .allowTechnique(TechniqueId.WATER_SURGING_CURRENT)
            .allowTechnique(TechniqueId.WATER_DROP_RIPPLE_THRUST)
            .allowCombo("water_aggressive_combo")
            .allowCombo("water_wheel_surge")
            .comboPreference(0.5f)
            // Drop chance 65/45/55/8/2 %.
            .equipment(EquipmentConfig.builder()
                    .mainHand(ModItems.BLACK_NICHIRIN.get())
                    .addDrop(Items.f_42406_, 0.65F)
                    .addDropRange(Items.f_42416_, 1, 2, 0.45F)
                    .addDropRange(Items.f_42587_, 2, 6, 0.55F)
                    .addDropRange(ModItems.WISTERIA_DUST.get(), 1, 3, 0.08F)
                    .addDrop(ModItems.RAW_NICHIRIN_ORE.get(), 0.02F)
                    .equipmentDropChance(0f)
                    .build())
            .build();
}
