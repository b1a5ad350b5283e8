// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** Blends from beginAnimation to the wrapped animation over length ticks. */
public abstract class AbstractFadeModifier extends AbstractModifier {
    protected int time = 0;
    protected int length;
    protected IAnimation beginAnimation;

    protected AbstractFadeModifier(int length) { this.length = length; }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(String modelName, TransformType type, float progress) { return ease.invoke(progress); }
        };
    }

    @Override
    public boolean isActive() { return super.isActive() || (beginAnimation != null && beginAnimation.isActive()); }

    @Override
    public void tick() {
        super.tick();
        if (beginAnimation != null) beginAnimation.tick();
        time++;
    }

    protected float calculateProgress(float tickDelta) {
        return length <= 0 ? 2f : (time + tickDelta) / length;
    }

    protected abstract float getAlpha(String modelName, TransformType type, float progress);

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        float progress = calculateProgress(tickDelta);
        Vec3f to = super.get3DTransform(modelName, type, tickDelta, value0);
        if (progress > 1f) return to;
        Vec3f from = beginAnimation != null && beginAnimation.isActive()
                ? beginAnimation.get3DTransform(modelName, type, tickDelta, value0) : value0;
        float a = getAlpha(modelName, type, progress);
        return new Vec3f(from.getX() + (to.getX() - from.getX()) * a,
                from.getY() + (to.getY() - from.getY()) * a,
                from.getZ() + (to.getZ() - from.getZ()) * a);
    }
}
