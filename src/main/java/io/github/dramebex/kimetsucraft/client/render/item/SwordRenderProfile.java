/*
 * Holds the mutable light settings for one sword: a minimum light level clamped to 0–15 (default
 * 11) and an emissive flag. Copies let the registry keep defaults apart from live values.
 */
package io.github.dramebex.kimetsucraft.client.render.item;

public final class SwordRenderProfile {
    private int minLight = 11;
    private boolean emissive = false;

    public SwordRenderProfile() {}

    public SwordRenderProfile(SwordRenderProfile other) { copyFrom(other); }

    public SwordRenderProfile copy() {
        return new SwordRenderProfile(this);
    }

    public void copyFrom(SwordRenderProfile other) {
        // A null source is a no-op, so the current values stay.
        if (other == null) return;
        this.minLight = other.minLight;
        this.emissive = other.emissive;
    }

    public int getMinLight() { return minLight; }
    /**
     * The value is clamped to a single light channel, so 20 becomes 15 and -3 becomes 0.
     */
    public void setMinLight(int value) { this.minLight = Math.max(0, Math.min(15, value)); }

    public boolean isEmissive() { return emissive; }
    public void setEmissive(boolean value) { this.emissive = value; }
}
