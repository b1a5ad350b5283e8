// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.biome;

/** Climate ranges that place biomes in world generation (plain data here). */
public class Climate {
    // parameters(temperature, humidity, continentalness, erosion, depth, weirdness, offset)
    public static ParameterPoint m_186798_(Parameter temperature, Parameter humidity, Parameter continentalness,
            Parameter erosion, Parameter depth, Parameter weirdness, float offset) {
        return new ParameterPoint(temperature, humidity, continentalness, erosion, depth, weirdness, offset);
    }

    public record Parameter(float min, float max) {
        // point
        public static Parameter m_186820_(float value) {
            return new Parameter(value, value);
        }

        // span
        public static Parameter m_186822_(float min, float max) {
            if (min > max) throw new IllegalArgumentException("min > max: " + min + " " + max);
            return new Parameter(min, max);
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
            Parameter erosion, Parameter depth, Parameter weirdness, float offset) {
    }
}
