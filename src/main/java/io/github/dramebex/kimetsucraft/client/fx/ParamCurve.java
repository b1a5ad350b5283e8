/*
 * Describes a value as a function of progress. linear and easeInOut clamp progress to 0..1 first,
 * so inputs outside that range hold the end values, while constant ignores progress.
 */
package io.github.dramebex.kimetsucraft.client.fx;

public interface ParamCurve {
    float eval(float progress);

    static ParamCurve constant(float value) {
        return progress -> value;
    }

    static ParamCurve linear(float start, float end) {
        return progress -> start + (end - start) * clamp01(progress);
    }

    static ParamCurve easeInOut(float start, float end) {
        return progress -> {
            float t = clamp01(progress);
            // Cosine ease: t = 0.25 gives about 0.146, t = 0.5 gives 0.5, and t = 1 gives 1.
            float eased = (float) (-(Math.cos(Math.PI * t) - 1.0) * 0.5);
            return start + (end - start) * eased;
        };
    }

    private static float clamp01(float v) {
        return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v);
    }
}
