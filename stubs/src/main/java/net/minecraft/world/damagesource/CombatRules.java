// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.damagesource;

/** Armour maths. */
public class CombatRules {
    /** getDamageAfterAbsorb(damage, armor, toughness) */
    public static float m_19272_(float damage, float armor, float toughness) {
        float t = 2.0f + toughness / 4.0f;
        float effective = Math.max(armor - damage / t, armor * 0.2f);
        effective = Math.min(effective, 20.0f);
        return damage * (1.0f - effective / 25.0f);
    }

}
