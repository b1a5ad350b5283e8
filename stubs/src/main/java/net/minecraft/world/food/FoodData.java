// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.food;

/** Hunger: food level and saturation (plain: no exhaustion or regeneration). */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    public void m_38705_(int level) { this.foodLevel = level; } // setFoodLevel
    public void m_38717_(float level) { this.saturationLevel = level; } // setSaturation
}
