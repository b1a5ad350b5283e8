// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.core.util;

import java.util.function.Function;

/** Easing curves over 0..1. */
public enum Ease {
    LINEAR(t -> t),
    CONSTANT(t -> 0f),
    INOUTSINE(t -> (float) (-(Math.cos(Math.PI * t) - 1) / 2));

    private final Function<Float, Float> impl;

    Ease(Function<Float, Float> impl) { this.impl = impl; }

    public float invoke(float t) { return impl.apply(t); }
}
