// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * An attribute on one entity: base value plus modifiers.
 * value = (base + sum ADDITION) * (1 + sum MULTIPLY_BASE) * product(1 + MULTIPLY_TOTAL), then clamped.
 */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new java.util.HashSet<>();
    private final Runnable onDirty;

    public AttributeInstance(Attribute attribute, Runnable onDirty) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
        this.onDirty = onDirty;
    }

    public void m_22100_(double value) { // setBaseValue
        if (value == baseValue) return;
        baseValue = value;
        dirty();
    }


    public void m_22125_(AttributeModifier modifier) { // addTransientModifier
        if (modifiers.putIfAbsent(modifier.getId(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        dirty();
    }

    public void m_22118_(AttributeModifier modifier) { // addPermanentModifier
        m_22125_(modifier);
        permanent.add(modifier.getId());
    }

    public void m_22120_(UUID id) { // removeModifier(UUID)
        if (modifiers.remove(id) != null) {
            permanent.remove(id);
            dirty();
        }
    }



    /**
     * Recomputed on every call here, unlike Minecraft, which caches the value until a change marks
     * it dirty.
     */
    public double m_22135_() { // getValue
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) base += m.getAmount();
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.getAmount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.getAmount();
        }
        return attribute.sanitizeValue(value);
    }

    private void dirty() {
        if (onDirty != null) onDirty.run();
    }

    @Override
    public String toString() { return attribute + "=" + m_22135_() + " (base " + baseValue + ", " + modifiers.size() + " modifiers)"; }
}
