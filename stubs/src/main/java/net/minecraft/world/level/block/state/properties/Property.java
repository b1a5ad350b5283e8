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

    // getName
    public String m_61708_() {
        return name;
    }

    // getValueClass
    public Class<T> m_61709_() {
        return clazz;
    }

    // getPossibleValues
    public abstract Collection<T> m_6908_();

    // getName(value)
    public abstract String m_6940_(T value);

    /** First value, used for the default state. */
    public T firstValue() {
        return m_6908_().iterator().next();
    }

    @Override
    public String toString() {
        return name;
    }
}
