// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The base values an entity type starts with. */
public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    public AttributeSupplier(Map<Attribute, Double> bases) {
        this.bases = Collections.unmodifiableMap(new LinkedHashMap<>(bases));
    }

    public Map<Attribute, Double> basesStandIn() { return bases; }



    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder() { }

        public Builder(AttributeSupplier from) { bases.putAll(from.bases); }

        public Builder add(Attribute attribute) { return m_22268_(attribute, attribute.getDefaultValue()); }
        /**
         * Values can still be added after m_22265_ in this stub, unlike Minecraft, which throws;
         * suppliers already built keep their own copy.
         */
        public Builder m_22268_(Attribute attribute, double value) { bases.put(attribute, value); return this; } // add
        public AttributeSupplier m_22265_() { return new AttributeSupplier(bases); } // build
    }
}
