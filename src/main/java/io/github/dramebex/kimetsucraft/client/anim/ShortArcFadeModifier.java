/*
 * A PlayerAnimator fade from the outgoing to the incoming animation that eases its alpha with an
 * in-out sine curve. Translation and other non-rotation transforms blend through the base class.
 * During the fade, rotation components are blended along the shorter way around the circle, so an
 * angle near +π fading to one near -π moves a small step instead of turning almost a full circle.
 */
package io.github.dramebex.kimetsucraft.client.anim;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Eased PlayerAnimator fade that chooses the short angular path for rotations.
 * Non-rotation transforms use the standard fade; rotations interpolate angularly.
 */
@OnlyIn(Dist.CLIENT)
public final class ShortArcFadeModifier extends AbstractFadeModifier {
    private final Ease ease;

    private ShortArcFadeModifier(int length, Ease ease) {
        super(length);
        this.ease = ease;
    }

    /**
     * Fixes the easing to INOUTSINE; the private constructor leaves this as the only way to build
     * one.
     */
    public static AbstractFadeModifier create(int lengthTicks) {
        return new ShortArcFadeModifier(lengthTicks, Ease.INOUTSINE);
    }

    @Override
    protected float getAlpha(String modelName, TransformType type, float progress) {
        // Progress runs from 0 to 1 over the fade length, and the eased value becomes the weight
        // given to the incoming animation.
        return ease.invoke(progress);
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        float progress = calculateProgress(tickDelta);
        // After the fade ends, or for any non-rotation transform, the base class result is
        // returned unchanged.
        if (type != TransformType.ROTATION || progress > 1f) {
            return super.get3DTransform(modelName, type, tickDelta, value0);
        }
        IAnimation incoming = getAnim();
        // A missing incoming animation or an inactive outgoing one contributes the untouched base
        // value value0.
        Vec3f incomingValue = incoming != null ? incoming.get3DTransform(modelName, type, tickDelta, value0) : value0;
        Vec3f outgoingValue = beginAnimation != null && beginAnimation.isActive()
                ? beginAnimation.get3DTransform(modelName, type, tickDelta, value0)
                : value0;
        float alpha = getAlpha(modelName, type, progress);
        return new Vec3f(
                shortArcLerp(outgoingValue.getX(), incomingValue.getX(), alpha),
                shortArcLerp(outgoingValue.getY(), incomingValue.getY(), alpha),
                shortArcLerp(outgoingValue.getZ(), incomingValue.getZ(), alpha));
    }

    /**
     * IEEEremainder keeps the difference within [-π, π]. For example, from 3.0 to -3.0 the raw
     * difference is -6.0 and becomes about 0.283, so at t = 1 the result is about 3.283, the same
     * angle as -3.0 reached the short way. The result may lie outside [-π, π].
     */
    private static float shortArcLerp(float from, float to, float t) {
        double delta = Math.IEEEremainder(to - from, 2 * Math.PI);
        return (float) (from + delta * t);
    }
}
