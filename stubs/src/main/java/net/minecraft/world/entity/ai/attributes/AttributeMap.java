// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes of one entity, built from its type's supplier; attributes asked for later get their default. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        if (supplier != null) {
            for (Map.Entry<Attribute, Double> e : supplier.basesStandIn().entrySet()) {
                AttributeInstance inst = new AttributeInstance(e.getKey(), null);
                inst.m_22100_(e.getValue());
                instances.put(e.getKey(), inst);
            }
        }
    }

    public AttributeInstance getInstance(Attribute attribute) {
        if (attribute == null) return null;
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, null));
    }

    public double getValue(Attribute attribute) { return getInstance(attribute).m_22135_(); }
}
