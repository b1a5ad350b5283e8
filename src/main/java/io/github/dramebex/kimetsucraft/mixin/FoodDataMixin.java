package io.github.dramebex.kimetsucraft.mixin;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.capability.BreathDataHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.system.StatCurves;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Slows hunger drain for players with Vitality. Hooks the exhaustion
 * threshold constant (4.0F) in FoodData.tick() and scales it up as
 * Vitality grows, so exhaustion accumulates more slowly and hunger drops
 * less often.
 */
@Mixin(FoodData.class)
public class FoodDataMixin {

    @ModifyConstant(
            method = "tick",
            constant = @Constant(floatValue = 4.0f)
    )
    private float kimetsucraft$scaleExhaustionThreshold(float threshold, net.minecraft.world.entity.player.Player player) {
        IPlayerBreathData cap = BreathDataHelper.getPlayerData(player);
        if (cap == null) return threshold;

        int vit = cap.getStats().getOrDefault(StatType.VITALITY, 0);
        if (vit <= 0) return threshold;
        if (vit > 12) vit = 12;

        double slowdown = StatCurves.sumUpTo(GameplayConfig.COMMON.vitalityHungerSlowdownPerPointTable.get(), vit);
        return threshold * (float) (1.0 + slowdown);
    }
}
