// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.entity;

/** Tests whether an object is of a class, and casts it. */
public interface EntityTypeTest<B, T extends B> {
    // forClass
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> cls) {
        return new EntityTypeTest<>() {
            @Override
            public T tryCast(B value) {
                return cls.isInstance(value) ? cls.cast(value) : null;
            }

        };
    }

    T tryCast(B value);

}
