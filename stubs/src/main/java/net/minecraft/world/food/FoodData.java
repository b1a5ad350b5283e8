// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixins;

/** Hunger: food level, saturation and exhaustion; a full food bar heals a hurt player at the cost of exhaustion. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;
    private int healTimer;

    public void m_38705_(int level) { this.foodLevel = level; } // setFoodLevel
    public void m_38717_(float level) { this.saturationLevel = level; } // setSaturation
    public int getFoodLevel() { return foodLevel; }

    // addExhaustion (at most 40)
    public void m_38703_(float amount) {
        this.exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0f);
    }

    /**
     * tick (each server tick of the player): exhaustion past 4.0 costs one saturation point, or one food point when
     * saturation is gone; with the food bar full, a hurt player heals 1 every 10 ticks for 6 exhaustion.
     */
    public void tick(Player player) {
        float threshold = Mixins.modifyConstantStandIn(this, "tick", 4.0f, player);
        if (exhaustionLevel > threshold) {
            exhaustionLevel -= threshold;
            if (saturationLevel > 0.0f) saturationLevel = Math.max(saturationLevel - 1.0f, 0.0f);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        if (foodLevel >= 20 && player.m_21223_() > 0.0f && player.m_21223_() < player.m_21233_()) {
            if (++healTimer >= 10) {
                player.m_5634_(1.0f);
                m_38703_(6.0f);
                healTimer = 0;
            }
        } else {
            healTimer = 0;
        }
    }
}
