// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util.valueproviders;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.RandomSource;

/** An int drawn at random from some distribution. */
public abstract class IntProvider {
    // codec(min, max): a number (constant) or {min_inclusive, max_inclusive}, checked against [min, max]
    public static Codec<IntProvider> m_146545_(int min, int max) {
        // Minecraft dispatches on a type field and reads a plain number as a constant; this stub
        // makes a UniformInt from a number or a min/max map.
        return Codec.of(in -> {
            IntProvider p;
            if (in instanceof Number n) {
                p = UniformInt.m_146622_(n.intValue(), n.intValue());
            } else if (in instanceof Map<?, ?> m) {
                p = UniformInt.m_146622_(Codec.INT.decode(m.get("min_inclusive")), Codec.INT.decode(m.get("max_inclusive")));
            } else {
                throw new IllegalArgumentException("Not an int provider: " + in);
            }
            if (p.getMinValue() < min || p.getMaxValue() > max) {
                throw new IllegalArgumentException("Value provider too wide: [" + p.getMinValue() + "-" + p.getMaxValue()
                        + "], must be within [" + min + "-" + max + "]");
            }
            return p;
        }, p -> {
            if (p.getMinValue() == p.getMaxValue()) return p.getMinValue();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("min_inclusive", p.getMinValue());
            m.put("max_inclusive", p.getMaxValue());
            return m;
        });
    }

    // sample
    public abstract int m_214085_(RandomSource random);

    public abstract int getMinValue();

    public abstract int getMaxValue();
}
