// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

// A registered entry's handle; get() works once the host has fired the registry's RegisterEvent.
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private T value;
    private IForgeRegistry<?> lookup;

    RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    // A handle that looks the name up in the registry.
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        RegistryObject<U> ro = new RegistryObject<>(name);
        ro.lookup = registry;
        return ro;
    }

    void updateReference(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private T resolve() {
        if (value == null && lookup != null) value = (T) lookup.getValue(name);
        return value;
    }

    @Override
    public T get() {
        resolve();
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public ResourceLocation getId() {
        return name;
    }

    public boolean isPresent() {
        return resolve() != null;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
