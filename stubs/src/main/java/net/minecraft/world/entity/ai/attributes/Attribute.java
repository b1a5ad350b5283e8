// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.attributes;

/** An attribute kind: name and default value. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return value; }

    @Override
    public String toString() { return descriptionId; }
}
