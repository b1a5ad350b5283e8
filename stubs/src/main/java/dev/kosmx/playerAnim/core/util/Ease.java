// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.core.util;

import java.util.function.Function;

/** Easing curves over 0..1. */
public enum Ease {
    LINEAR(t -> t),
    CONSTANT(t -> 0f),
    INSINE(t -> (float) (1 - Math.cos(t * Math.PI / 2))),
    OUTSINE(t -> (float) Math.sin(t * Math.PI / 2)),
    INOUTSINE(t -> (float) (-(Math.cos(Math.PI * t) - 1) / 2)),
    INQUAD(t -> t * t),
    OUTQUAD(t -> 1 - (1 - t) * (1 - t)),
    INOUTQUAD(t -> t < 0.5f ? 2 * t * t : (float) (1 - Math.pow(-2 * t + 2, 2) / 2));

    private final Function<Float, Float> impl;

    Ease(Function<Float, Float> impl) { this.impl = impl; }

    public float invoke(float t) { return impl.apply(t); }
}
