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

    public AttributeInstance m_22146_(Attribute attribute) { // getInstance
        if (attribute == null) return null;
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, null));
    }

    public double m_22181_(Attribute attribute) { return m_22146_(attribute).m_22135_(); } // getValue
    public double m_22185_(Attribute attribute) { return m_22146_(attribute).m_22115_(); } // getBaseValue
}
