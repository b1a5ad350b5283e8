// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

/** A layer holding one animation that can be replaced. */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private T animation;

    public ModifierLayer() {}

    public ModifierLayer(T animation) { this.animation = animation; }

    public T getAnimation() { return animation; }

    public void setAnimation(T animation) { this.animation = animation; }

    public void replaceAnimationWithFade(AbstractFadeModifier fade, T animation, boolean fadeFromNothing) {
        // Both fade arguments are ignored and the animation switches at once, unlike
        // PlayerAnimator, which blends from the old one through the fade.
        this.animation = animation;
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fade, T animation) {
        replaceAnimationWithFade(fade, animation, false);
    }

    @Override
    public boolean isActive() { return animation != null && animation.isActive(); }

    @Override
    public void tick() { if (animation != null) animation.tick(); }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return animation == null ? value0 : animation.get3DTransform(modelName, type, tickDelta, value0);
    }
}
