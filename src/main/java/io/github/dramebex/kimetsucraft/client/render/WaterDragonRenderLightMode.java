/*
 * Six labelled lighting modes for drawing the water dragon, with next() stepping through them in
 * declaration order.
 */
package io.github.dramebex.kimetsucraft.client.render;

public enum WaterDragonRenderLightMode {
    VANILLA("Vanilla"),
    FULLBRIGHT_HARD("Fullbright Hard"),
    LIGHT_FLOOR("Light Floor"),
    SOFT_BLEND("Soft Blend"),
    ADAPTIVE_BLEND("Adaptive Blend"),
    CUSTOM_ADAPTIVE("Custom Adaptive");

    private final String label;

    WaterDragonRenderLightMode(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public WaterDragonRenderLightMode next() {
        WaterDragonRenderLightMode[] values = values();
        // Wraps around: CUSTOM_ADAPTIVE has ordinal 5, and (5 + 1) % 6 = 0 gives VANILLA.
        return values[(ordinal() + 1) % values.length];
    }
}
