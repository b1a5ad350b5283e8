// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** A named block-state property with a fixed, ordered list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    // getName(value)
    public abstract String getName(T value);

    /** First value, used for the default state. */
    public T firstValue() {
        return getPossibleValues().iterator().next();
    }

    @Override
    public String toString() {
        return name;
    }
}
