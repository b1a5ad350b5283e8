// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** Counts ticks of an animation; changes no transform. */
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

    public KeyframeAnimationPlayer(KeyframeAnimation data, int startTick, boolean mutable) {
        this.data = data;
        this.currentTick = startTick;
    }

    public KeyframeAnimationPlayer(KeyframeAnimation data, int startTick) { this(data, startTick, false); }

    public KeyframeAnimationPlayer(KeyframeAnimation data) { this(data, 0, false); }

    @Override
    public boolean isActive() { return data.isInfinite || currentTick < data.stopTick; }

    @Override
    public void tick() {
        if (!isActive()) return;
        currentTick++;
        if (data.isInfinite && currentTick > data.endTick) currentTick = data.returnToTick;
    }

    /**
     * This stub returns value0 unchanged, whereas in PlayerAnimator the player interpolates the
     * animation's keyframes into the transform.
     */
    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) { return value0; }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode mode) { this.firstPersonMode = mode; return this; }
    public KeyframeAnimationPlayer setFirstPersonConfiguration(FirstPersonConfiguration c) { this.firstPersonConfiguration = c; return this; }
}
