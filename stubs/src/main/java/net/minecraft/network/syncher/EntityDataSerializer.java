// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** Kind of a synced entity value (how a value is copied). */
public final class EntityDataSerializer<T> {
    private final String name;
    private final UnaryOperator<T> copier;

    public EntityDataSerializer(String name, UnaryOperator<T> copier) {
        this.name = name;
        this.copier = copier;
    }

    public T copy(T value) { return copier.apply(value); }

    @Override public String toString() { return "EntityDataSerializer[" + name + "]"; }
}
