/*
 * Defines three NpcProfile constants for weak, normal and strong demons. Each is assembled by
 * NpcProfile's builder from its ID constant and shares DemonBreathingConfig.INSTANCE, the same
 * model and the same animation file. From weak to strong, health (12, 30, 75), attack damage (4,
 * 6, 9), armor, knockback resistance and regeneration per second (0.5, 2, 4) rise. Movement speed
 * (0.28, 0.255, 0.24) and the next-technique delay (60, 45, 35) fall. Each tier allows one more
 * technique than the last, from two up to all four that the shared config covers.
 */
package io.github.dramebex.kimetsucraft.entity.demon;

import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

/**
 * Definiert die drei Dämonen-Stärkestufen: Schwach, Normal und Stark.
 *
 * <p>Alle drei nutzen das Geo-Modell {@code npc_model_old} und dieselbe Animationsdatei,
 * unterscheiden sich aber in Textur, Stats und verfügbaren Techniken.
 */
public final class DemonProfiles {

    // =========================================================================
    // NPC ProfileIDs
    // =========================================================================

    public static final String DEMON_WEAK_ID   = "kimetsucraft:demon_weak";
    /**
     * The ID constants are used both by the builders below and by isDemonProfileId, so editing a
     * string here keeps the profile and the check in step.
     */
    public static final String DEMON_NORMAL_ID = "kimetsucraft:demon_normal";
    /**
     * The strong profile built from this ID is the only one that sets a REGENERATION stat (4) and
     * allows Blood Area. All three profiles keep comboPreference at 0.0.
     */
    public static final String DEMON_STRONG_ID = "kimetsucraft:demon_strong";

    // =========================================================================
    // Profile-Definitionen
    // =========================================================================

    /**
     * Schwacher Dämon: niedrige Stats, Techniken Predator Leap und Frenzied Claws.
     */
    public static final NpcProfile DEMON_WEAK = NpcProfile.builder()
            .id(DEMON_WEAK_ID)
            .displayName("§7Demon")
            .breathingConfig(DemonBreathingConfig.INSTANCE)
            .texture("kimetsucraft", "textures/entity/demon/demon_variant_0.png")
            .model("kimetsucraft", "geo/npc_model_old.geo.json")
            .animation("kimetsucraft", "animations/demon/demon_npc.animation.json")
            .maxHealth(12.0)
            .attackDamage(4.0)
            .movementSpeed(0.28)
            .armor(2.0)
            .knockbackResistance(0.1)
            .stat(StatType.DEXTERITY, 3).stat(StatType.SPEED, 3).stat(StatType.VITALITY, 1)
            .allowTechnique(TechniqueId.DEMON_PREDATOR_LEAP)
            .allowTechnique(TechniqueId.DEMON_FRENZIED_CLAWS)
            .comboPreference(0.0f)
            .nextTechniqueDelay(60)
            .regenPerSecond(0.5)
            .build();

    /**
     * Normaler Dämon: mittlere Stats.
     * Nutzt Predator Leap, Frenzied Claws und Blood Slash.
     */
    public static final NpcProfile DEMON_NORMAL = NpcProfile.builder()
            .id(DEMON_NORMAL_ID)
            .displayName("§cDemon")
            .breathingConfig(DemonBreathingConfig.INSTANCE)
            .texture("kimetsucraft", "textures/entity/demon/demon_variant_1.png")
            .model("kimetsucraft", "geo/npc_model_old.geo.json")
            .animation("kimetsucraft", "animations/demon/demon_npc.animation.json")
            .maxHealth(30.0)
            .attackDamage(6.0)
            .movementSpeed(0.255)
            .armor(3.0)
            .knockbackResistance(0.2)
            .stat(StatType.DEXTERITY, 7).stat(StatType.SPEED, 5).stat(StatType.VITALITY, 3)
            .allowTechnique(TechniqueId.DEMON_PREDATOR_LEAP)
            .allowTechnique(TechniqueId.DEMON_FRENZIED_CLAWS)
            .allowTechnique(TechniqueId.DEMON_BLOOD_SLASH)
            .comboPreference(0.0f)
            .nextTechniqueDelay(45)
            .regenPerSecond(2.0)
            .build();

    /**
     * Starker Dämon: hohe Stats, alle Techniken verfügbar einschließlich Blood Area.
     */
    public static final NpcProfile DEMON_STRONG = NpcProfile.builder()
            .id(DEMON_STRONG_ID)
            .displayName("§4Demon")
            .breathingConfig(DemonBreathingConfig.INSTANCE)
            .texture("kimetsucraft", "textures/entity/demon/demon_variant_2.png")
            .model("kimetsucraft", "geo/npc_model_old.geo.json")
            .animation("kimetsucraft", "animations/demon/demon_npc.animation.json")
            .maxHealth(75.0)
            .attackDamage(9.0)
            .movementSpeed(0.24)
            .armor(4.0)
            .knockbackResistance(0.3)
            .stat(StatType.DEXTERITY, 11).stat(StatType.SPEED, 6).stat(StatType.VITALITY, 5)
            .stat(StatType.REGENERATION, 4)
            .allowTechnique(TechniqueId.DEMON_PREDATOR_LEAP)
            .allowTechnique(TechniqueId.DEMON_FRENZIED_CLAWS)
            .allowTechnique(TechniqueId.DEMON_BLOOD_SLASH)
            .allowTechnique(TechniqueId.DEMON_BLOOD_AREA)
            .comboPreference(0.0f)
            .nextTechniqueDelay(35)
            .regenPerSecond(4.0)
            .build();

    // =========================================================================
    // Hilfsmittel
    // =========================================================================

    /** Gibt {@code true} wenn {@code profileId} eine bekannte Dämonen-Profil-ID ist. */
    public static boolean isDemonProfileId(String profileId) {
        // The check calls equals on the constants, so a null profileId yields false instead of
        // throwing. The match is exact and case-sensitive: "kimetsucraft:demon_normal" returns
        // true, while "kimetsucraft:Demon_Normal", or "demon_normal" without the namespace,
        // returns false.
        return DEMON_WEAK_ID.equals(profileId)
                || DEMON_NORMAL_ID.equals(profileId)
                || DEMON_STRONG_ID.equals(profileId);
    }

    /**
     * Private so this holder of constants and the static check cannot be instantiated.
     */
    private DemonProfiles() {}
}
