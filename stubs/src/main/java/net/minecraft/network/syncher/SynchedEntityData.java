// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

/** Values an entity shares between server and client, keyed by accessor id. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new HashMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    // defineId: ids continue after those of the superclasses
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int last = -1;
        if (LAST_ID.containsKey(owner)) {
            last = LAST_ID.get(owner);
        } else {
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    last = LAST_ID.get(c);
                    break;
                }
            }
        }
        // This stub sets no upper limit on the id; Minecraft throws IllegalArgumentException once
        // an id passes 254.
        int id = last + 1;
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    // define
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        // Only duplicates are checked here; Minecraft's define also rejects ids above 254 and
        // serializers it has not registered.
        if (items.containsKey(key.getId())) {
            throw new IllegalArgumentException("Duplicate id value for " + key.getId() + "!");
        }
        items.put(key.getId(), new DataItem<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = items.get(key.getId());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data accessor " + key.getId() + " for "
                    + (entity == null ? "?" : entity.getClass().getSimpleName()) + " (not defined in defineSynchedData)");
        }
        return (DataItem<T>) item;
    }

    // get
    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }

    // set: a changed value marks the data dirty and tells the entity
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        DataItem<T> item = item(key);
        if (!Objects.equals(item.value, value)) {
            item.value = key.getSerializer().copy(value);
            item.dirty = true;
            dirty = true;
            if (entity != null) entity.m_7350_(key);
        }
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }
}
