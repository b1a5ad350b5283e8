// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerBlock extends BushBlock {
    private final MobEffect suspiciousStewEffect;
    private final int effectDuration;

    public FlowerBlock(MobEffect effect, int effectDuration, BlockBehaviour.Properties properties) {
        super(properties);
        this.suspiciousStewEffect = effect;
        // Kept as given; Minecraft turns non-instant durations from seconds into ticks.
        this.effectDuration = effectDuration;
    }

    public MobEffect suspiciousStewEffect() {
        return suspiciousStewEffect;
    }

    public int effectDuration() {
        return effectDuration;
    }
}
