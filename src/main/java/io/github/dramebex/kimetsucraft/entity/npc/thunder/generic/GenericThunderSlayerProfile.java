/*
 * Supplies the single shared NpcProfile for generic thunder-breathing slayer NPCs, built once as a
 * static constant when the class loads. The profile ties the thunder breathing config to the NPC's
 * assets, base attributes and stats, an allowed subset of thunder techniques and combos, and an
 * equipment and drop table.
 */
package io.github.dramebex.kimetsucraft.entity.npc.thunder.generic;

import io.github.dramebex.kimetsucraft.entity.npc.base.EquipmentConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.thunder.ThunderBreathingConfig;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class GenericThunderSlayerProfile {
    /**
     * Only Thunderclap and Flash, Rice Spirit, Swarm and Heat Lightning are allowed, with the
     * flash pursuit and swarm execution combos. Distant Thunder, Rumble, the ultimates, storm
     * chase and flash barrage are not in this list. Each drop entry carries its own chance, and
     * range entries also give a minimum and maximum count.
     */
    public static final NpcProfile INSTANCE = NpcProfile.builder()
            .id("kimetsucraft:generic_thunder_slayer")
            .displayName("Thunder Slayer")
            .dialogueId("generic_thunder_slayer")
            .breathingConfig(ThunderBreathingConfig.INSTANCE)
            .texture("kimetsucraft", "textures/entity/npc/thunder_slayer.png")
            .model("kimetsucraft", "geo/npc_model.geo.json")
            .animation("kimetsucraft", "animations/npc/slayer_npc_v3.animation.json")
            .maxHealth(55).attackDamage(6).movementSpeed(0.22).armor(2).knockbackResistance(0.15)
            .stat(StatType.DEXTERITY, 5).stat(StatType.SPEED, 6).stat(StatType.RANGE, 3)
            .stat(StatType.VITALITY, 2).stat(StatType.CONCENTRATION, 5).stat(StatType.REGENERATION, 8)
            .allowTechnique(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH)
            .allowTechnique(TechniqueId.THUNDER_RICE_SPIRIT)
            .allowTechnique(TechniqueId.THUNDER_SWARM)
            .allowTechnique(TechniqueId.THUNDER_HEAT_LIGHTNING)
            .allowCombo("thunder_flash_pursuit").allowCombo("thunder_swarm_execution")
            .comboPreference(0.35F).nextTechniqueDelay(32)
            .equipment(EquipmentConfig.builder().mainHand((Item) ModItems.BLACK_NICHIRIN.get())
                    .addDrop(Items.f_42406_, 0.65F).addDropRange(Items.f_42416_, 1, 2, 0.45F)
                    .addDropRange(Items.f_42587_, 2, 6, 0.55F)
                    .addDropRange((Item) ModItems.WISTERIA_DUST.get(), 1, 3, 0.08F)
                    .addDrop((Item) ModItems.RAW_NICHIRIN_ORE.get(), 0.02F).equipmentDropChance(0.00F).build())
            .build();

    /**
     * Private so that INSTANCE stays the only way to reach this profile.
     */
    private GenericThunderSlayerProfile() {
    }
}
