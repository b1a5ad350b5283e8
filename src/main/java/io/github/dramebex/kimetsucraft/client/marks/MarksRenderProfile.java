/*
 * Holds one mutable set of marker rendering settings: sizes, spacing, vertical offset, distance
 * limit, two flags, a render mode, a color boost and a topmost flag. Its defaults come from the
 * field initializers. The copy constructor and copy() both route through copyFrom. A field added
 * later must therefore be copied there, or copies will silently keep its default.
 */
package io.github.dramebex.kimetsucraft.client.marks;

import io.github.dramebex.kimetsucraft.GameplayConfig;

public final class MarksRenderProfile {

    private double iconSize = 10.0D;
    private double iconSpacing = 12.0D;
    private double yOffset = 0.42D;
    private double maxDistance = 48.0D;
    private boolean hideWhenSneaking = false;
    private boolean constantLight = true;
    private GameplayConfig.MarkerRenderMode renderMode = GameplayConfig.MarkerRenderMode.TEXT;
    private double colorBoost = 1.0D;
    private boolean textTopmost = true;

    public MarksRenderProfile() {
    }

    /**
     * Starts from the field defaults and then overwrites them with other's values. A null other
     * leaves the defaults in place, because copyFrom returns early.
     */
    public MarksRenderProfile(MarksRenderProfile other) {
        copyFrom(other);
    }

    public MarksRenderProfile copy() {
        return new MarksRenderProfile(this);
    }

    /**
     * Overwrites all nine fields in place, so anyone already holding this instance sees the new
     * values without re-fetching it. A null argument is ignored and the current values stay as
     * they were.
     */
    public void copyFrom(MarksRenderProfile other) {
        if (other == null) {
            return;
        }
        this.iconSize = other.iconSize;
        this.iconSpacing = other.iconSpacing;
        this.yOffset = other.yOffset;
        this.maxDistance = other.maxDistance;
        this.hideWhenSneaking = other.hideWhenSneaking;
        this.constantLight = other.constantLight;
        this.renderMode = other.renderMode;
        this.colorBoost = other.colorBoost;
        this.textTopmost = other.textTopmost;
    }

    public double getIconSize() {
        return iconSize;
    }

    /**
     * Like the other numeric setters, this stores the value as given, with no clamping or range
     * check, so zero or negative values pass straight through.
     */
    public void setIconSize(double iconSize) {
        this.iconSize = iconSize;
    }

    public double getIconSpacing() {
        return iconSpacing;
    }

    public void setIconSpacing(double iconSpacing) {
        this.iconSpacing = iconSpacing;
    }

    public double getYOffset() {
        return yOffset;
    }

    public void setYOffset(double yOffset) {
        this.yOffset = yOffset;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public boolean isHideWhenSneaking() {
        return hideWhenSneaking;
    }

    public void setHideWhenSneaking(boolean hideWhenSneaking) {
        this.hideWhenSneaking = hideWhenSneaking;
    }

    public boolean isConstantLight() {
        return constantLight;
    }

    public void setConstantLight(boolean constantLight) {
        this.constantLight = constantLight;
    }

    public GameplayConfig.MarkerRenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(GameplayConfig.MarkerRenderMode renderMode) {
        // Null is replaced by TEXT. This keeps the field non-null, just like its initial value, so
        // readers of getRenderMode need no null check.
        this.renderMode = renderMode == null ? GameplayConfig.MarkerRenderMode.TEXT : renderMode;
    }

    public double getColorBoost() {
        return colorBoost;
    }

    public void setColorBoost(double colorBoost) {
        this.colorBoost = colorBoost;
    }

    public boolean isTextTopmost() {
        return textTopmost;
    }

    public void setTextTopmost(boolean textTopmost) {
        this.textTopmost = textTopmost;
    }
}
