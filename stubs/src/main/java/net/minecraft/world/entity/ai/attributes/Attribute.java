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

    public double m_22082_() { return defaultValue; } // getDefaultValue
    public double m_6740_(double value) { return value; } // sanitizeValue

    @Override
    public String toString() { return descriptionId; }
}
