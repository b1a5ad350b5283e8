/*
 * Tracks which entities are in a thunder travel state, using separate UUID sets for server and
 * client plus a client-only set for a sphere look. isActive picks a set by the level flag
 * f_46443_. While an entity is active, onEntitySize replaces its size with one built from
 * BODY_SIZE and gives it EYE_HEIGHT. Turning off an entity's client state also clears its sphere
 * look. Client entries are also dropped when the entity leaves a client level or when clearClient
 * runs.
 */
package io.github.dramebex.kimetsucraft.system.thunder;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DistantThunderTravelState {

    /**
     * Passed as both arguments of the m_20398_ size set in onEntitySize while active.
     */
    public static final float BODY_SIZE = 0.4F;
    public static final float EYE_HEIGHT = 0.2F;

    /**
     * Static fields are shared by everything in the JVM, so keeping server and client state in
     * separate sets stops the two sides from overwriting each other's entries for the same UUID.
     */
    private static final Set<UUID> SERVER_ACTIVE = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> CLIENT_ACTIVE = ConcurrentHashMap.newKeySet();
    /**
     * Read only for entities on a client level; it can hold UUIDs missing from CLIENT_ACTIVE,
     * because setClientSphereLook does not check activity.
     */
    private static final Set<UUID> CLIENT_SPHERE_LOOK = ConcurrentHashMap.newKeySet();

    private DistantThunderTravelState() {}

    public static boolean isActive(Entity entity) {
        if (entity == null) {
            return false;
        }
        // When f_46443_ on the entity's level is true the client set is used, otherwise the server
        // set.
        Set<UUID> active = entity.m_9236_().f_46443_ ? CLIENT_ACTIVE : SERVER_ACTIVE;
        return active.contains(entity.m_20148_());
    }

    public static void setServerActive(Entity entity, boolean active) {
        setActive(entity, active, SERVER_ACTIVE);
    }

    public static void setClientActive(Entity entity, boolean active) {
        setActive(entity, active, CLIENT_ACTIVE);
        // Deactivation also drops the sphere look, so a later reactivation starts without it.
        if (!active && entity != null) {
            CLIENT_SPHERE_LOOK.remove(entity.m_20148_());
        }
    }

    /**
     * UUID form for callers with no entity object; unlike the entity overload it never calls
     * m_6210_.
     */
    public static void setClientActive(UUID entityId, boolean active) {
        if (entityId == null) {
            return;
        }
        if (active) {
            CLIENT_ACTIVE.add(entityId);
        } else {
            CLIENT_ACTIVE.remove(entityId);
            CLIENT_SPHERE_LOOK.remove(entityId);
        }
    }

    public static boolean isSphereLook(Entity entity) {
        return entity != null
                && entity.m_9236_().f_46443_
                && CLIENT_SPHERE_LOOK.contains(entity.m_20148_());
    }

    public static void setClientSphereLook(UUID entityId, boolean sphereLook) {
        if (entityId == null) {
            return;
        }
        if (sphereLook) {
            CLIENT_SPHERE_LOOK.add(entityId);
        } else {
            CLIENT_SPHERE_LOOK.remove(entityId);
        }
    }

    public static void clearClient() {
        CLIENT_ACTIVE.clear();
        CLIENT_SPHERE_LOOK.clear();
    }

    private static void setActive(Entity entity, boolean active, Set<UUID> activeEntities) {
        if (entity == null) {
            return;
        }
        // add and remove report whether the set changed, so a repeated call with the same value
        // skips m_6210_.
        boolean changed = active
                ? activeEntities.add(entity.m_20148_())
                : activeEntities.remove(entity.m_20148_());
        if (changed) {
            entity.m_6210_();
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Only client levels are cleaned here; SERVER_ACTIVE entries leave only through
        // setServerActive.
        if (!event.getLevel().f_46443_) {
            return;
        }
        UUID entityId = event.getEntity().m_20148_();
        CLIENT_ACTIVE.remove(entityId);
        CLIENT_SPHERE_LOOK.remove(entityId);
    }

    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        // Inactive entities keep whatever size the event already holds.
        if (!isActive(event.getEntity())) {
            return;
        }
        event.setNewSize(EntityDimensions.m_20398_(BODY_SIZE, BODY_SIZE));
        event.setNewEyeHeight(EYE_HEIGHT);
    }
}
