/*
 * Grants each breath type a fixed set of permanent attribute bonuses by attaching modifiers that
 * carry constant UUIDs, so the same modifier can later be found and removed. applyFor first clears
 * all five bonuses, then walks the breath's bonus array and sends each entry to one apply helper.
 * Each helper also removes its own UUID before adding, so repeated calls do not stack.
 * applyForCurrentBreath reads the breath from the entity's stored data and falls back to a plain
 * clear when no data exists. Reach is added and removed only for players.
 */
package io.github.dramebex.kimetsucraft.system;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

/**
 * Wendet dauerhafte passive Boni je Atemstil an: Speed / Lebensenergie / Angriffsschaden / Angriffsgeschw. / Reichweite.
 * Beim Wechsel von Atemstil wird erst alles entfernt, dann neu gesetzt.
 */
public final class PassiveSystem {
    private PassiveSystem() {}


    // Feste UUIDs für Modifier, damit wir sie sicher verwalten/entfernen können
    private static final UUID SPEED_UUID      = UUID.fromString("b7f11e55-6b3b-4a72-8b7c-36a0a7a2f1a9");
    /**
     * Each UUID names exactly one modifier, and clear and the matching apply helper must use the
     * same constant or the removal would miss it.
     */
    private static final UUID HEALTH_UUID     = UUID.fromString("7a2bb2c5-5b5a-4c28-8f8b-4fd9b28dfced");
    private static final UUID ATK_DMG_UUID    = UUID.fromString("a8a1f23f-2c8f-46b4-9a95-6e7c2db73617");
    private static final UUID ATK_SPD_UUID    = UUID.fromString("f2e7a2c1-7c9a-4a2a-8f13-2d1a0a4b9c20");
    private static final UUID REACH_UUID      = UUID.fromString("b3d6b6f0-9a2b-4d7c-8b1c-93f7e1e0a1b2");

    /** Mögliche passive Boni. */
    private enum BonusType { NONE, SPEED, HEALTH, ATK_DMG, ATK_SPD, REACH }

    /** Map von Atemstil → 1–2 Boni (typisch) */
    private static final Map<BreathType, BonusType[]> MAP = new EnumMap<>(BreathType.class);
    static {
        // Every breath type first gets NONE, so any type not overridden below has a valid entry
        // that adds nothing.
        for (BreathType t : BreathType.values()) MAP.put(t, new BonusType[]{BonusType.NONE});

        // Arrays hold distinct bonuses on separate attributes, so the order inside an array does
        // not change the result.
        MAP.put(BreathType.WIND,     new BonusType[]{BonusType.SPEED, BonusType.REACH});
        MAP.put(BreathType.WATER,    new BonusType[]{BonusType.ATK_SPD, BonusType.REACH});
        MAP.put(BreathType.FLOWER,   new BonusType[]{BonusType.HEALTH, BonusType.ATK_SPD});
        MAP.put(BreathType.STONE,    new BonusType[]{BonusType.HEALTH, BonusType.ATK_DMG});
        MAP.put(BreathType.BEAST,    new BonusType[]{BonusType.ATK_SPD, BonusType.ATK_DMG});
        MAP.put(BreathType.MIST,     new BonusType[]{BonusType.SPEED});
        MAP.put(BreathType.LOVE,     new BonusType[]{BonusType.ATK_SPD, BonusType.REACH});
        MAP.put(BreathType.SERPENT,  new BonusType[]{BonusType.REACH, BonusType.ATK_SPD});
        MAP.put(BreathType.INSECT,   new BonusType[]{BonusType.SPEED, BonusType.ATK_SPD});
        MAP.put(BreathType.SOUND,    new BonusType[]{BonusType.REACH, BonusType.ATK_DMG});

        MAP.put(BreathType.MOON,     new BonusType[]{BonusType.ATK_DMG, BonusType.REACH});
        MAP.put(BreathType.SUN,      new BonusType[]{BonusType.ATK_DMG, BonusType.ATK_SPD});

    }

    // =========================================================
    // Public API
    // =========================================================

    /** Entfernt alte passive Boni (falls vorhanden) und wendet neue für den gegebenen Atemstil an. */
    public static void applyFor(LivingEntity entity, BreathType breath) {
        // Clearing first matters when switching, because a bonus the old breath had and the new
        // one lacks would otherwise stay attached.
        clear(entity); // vorher alles sauber entfernen
        // A null breath also ends up with NONE, since EnumMap finds no entry for null. In that
        // case only the clear takes effect.
        BonusType[] arr = MAP.getOrDefault(breath, new BonusType[]{BonusType.NONE});
        for (BonusType bt : arr) {
            switch (bt) {
                case SPEED   -> applySpeed(entity);       // +20 % Movement Speed (MULTIPLY_TOTAL)
                case HEALTH  -> applyHealth(entity);      // +6 Lebensenergie (ADDITION)
                case ATK_DMG -> applyAttackDamage(entity);// +2.5 Schaden (ADDITION)
                case ATK_SPD -> applyAttackSpeed(entity); // +15% Angriffsgeschw. (MULTIPLY_TOTAL)
                case REACH   -> applyReach(entity);       // +0.75 Block‑Reichweite (ADDITION)
                // NONE falls through here and adds nothing.
                default -> {}
            }
        }
    }

    /** Entfernt alle passiven Modifikatoren (identifiziert über feste UUIDs). */
    public static void clear(LivingEntity entity) {
        // Speed
        remove(entity, Attributes.f_22279_, SPEED_UUID);
        // Health
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        // The check runs after the removal, so m_21233_ already reflects the lowered value. For
        // example, 24 against a new 20 is set to 20, while 18 is left alone.
        if (health != null) {
            health.m_22120_(HEALTH_UUID);
            // Clamp HP, falls MaxHealth gesunken ist
            if (entity.m_21223_() > entity.m_21233_()) {
                entity.m_21153_(entity.m_21233_());
            }
        }
        // Attack Damage
        remove(entity, Attributes.f_22281_, ATK_DMG_UUID);
        // Attack Speed
        remove(entity, Attributes.ATTACK_SPEED, ATK_SPD_UUID);
        // Reach (Forge)
        if (entity instanceof Player) {
            // Only players are checked here, matching applyReach, which never adds this modifier
            // to other entities.
            Attribute reachAttr = ForgeMod.ENTITY_REACH.get();
            remove(entity, reachAttr, REACH_UUID);
        }
    }


    // =========================================================
    // Helpers: Apply/Remove
    // =========================================================

    private static void remove(LivingEntity entity, Attribute attr, UUID id) {
        // Entities that lack this attribute return null here and are skipped.
        AttributeInstance inst = entity.m_21051_(attr);
        if (inst != null) inst.m_22120_(id);
    }

    /** +20 % Speed (multiplikativ). */
    private static void applySpeed(LivingEntity entity) {
        AttributeInstance inst = entity.m_21051_(Attributes.f_22279_);
        if (inst == null) return;
        // Removing its own UUID first makes each helper repeatable on its own, whether or not
        // clear ran before it.
        inst.m_22120_(SPEED_UUID);
        // With MULTIPLY_TOTAL and 0.2 the final value is scaled by 1.2, so for example 0.1 becomes
        // 0.12.
        inst.m_22118_(new AttributeModifier(
                SPEED_UUID, "kimetsucraft:breath_speed", 0.2D, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Adds a flat 6, so a maximum of 20 becomes 26. The current value is not raised here; only the
     * cap moves.
     */
    private static void applyHealth(LivingEntity entity) {
        AttributeInstance inst = entity.m_21051_(Attributes.f_22276_);
        if (inst == null) return;
        inst.m_22120_(HEALTH_UUID);
        inst.m_22118_(new AttributeModifier(
                HEALTH_UUID, "kimetsucraft:breath_health", 6.0D, AttributeModifier.Operation.ADDITION));
    }

    private static void applyAttackDamage(LivingEntity entity) {
        AttributeInstance inst = entity.m_21051_(Attributes.f_22281_);
        if (inst == null) return;
        inst.m_22120_(ATK_DMG_UUID);
        inst.m_22118_(new AttributeModifier(
                ATK_DMG_UUID, "kimetsucraft:breath_attack_damage", 2.5D, AttributeModifier.Operation.ADDITION));
    }

    /**
     * With MULTIPLY_TOTAL and 0.15, an attack speed of 4.0 becomes 4.6.
     */
    private static void applyAttackSpeed(LivingEntity entity) {
        AttributeInstance inst = entity.m_21051_(Attributes.ATTACK_SPEED);
        if (inst == null) return;
        inst.m_22120_(ATK_SPD_UUID);
        inst.m_22118_(new AttributeModifier(
                ATK_SPD_UUID, "kimetsucraft:breath_attack_speed", 0.15D, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void applyReach(LivingEntity entity) {
        // Non-players return early, so an NPC whose breath lists REACH receives only its other
        // bonus.
        if (!(entity instanceof Player)) return; // nur Spieler haben REACH hier sinnvoll
        Attribute attr = ForgeMod.ENTITY_REACH.get(); // Forge entity reach
        AttributeInstance inst = entity.m_21051_(attr);
        if (inst == null) return;
        inst.m_22120_(REACH_UUID);
        inst.m_22118_(new AttributeModifier(
                REACH_UUID, "kimetsucraft:breath_entity_reach", 0.75D, AttributeModifier.Operation.ADDITION));
    }

    /**
     * Re-applies bonuses from the stored breath. When the entity has no data, every passive is
     * removed instead of being left over from an earlier breath.
     */
    public static void applyForCurrentBreath(LivingEntity entity) {
        var cap = BreathDataHelper.get(entity);
        if (cap != null) {
            applyFor(entity, cap.getBreath());
        } else {
            clear(entity);
        }
    }
}
