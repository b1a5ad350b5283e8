// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

// An event carrying a type parameter; listeners declared as Foo<Bar> only get events whose generic type is Bar.
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent() {
        this(null);
    }

    protected GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Type getGenericType() {
        return type;
    }
}
