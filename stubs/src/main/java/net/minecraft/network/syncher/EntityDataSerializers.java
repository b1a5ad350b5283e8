// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> f_135027_ = plain("byte"); // BYTE
    public static final EntityDataSerializer<Integer> f_135028_ = plain("int"); // INT
    public static final EntityDataSerializer<Float> f_135029_ = plain("float"); // FLOAT
    public static final EntityDataSerializer<String> f_135030_ = plain("string"); // STRING
    public static final EntityDataSerializer<Boolean> f_135035_ = plain("boolean"); // BOOLEAN
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = plain("optional_uuid"); // OPTIONAL_UUID

    /**
     * These serializers only copy a value by identity, whereas the game's also write values to and
     * read them from network buffers.
     */
    private static <T> EntityDataSerializer<T> plain(String name) {
        return new EntityDataSerializer<>(name, UnaryOperator.identity());
    }
}
