/*
 * Holds at most one override spec per profile id in a swappable concurrent map. Every mutation
 * also invalidates NpcProfileResolver's cache, so a resolve after a change merges with the new
 * override instead of returning a stale one.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry for NPC profile override definitions.
 */
public final class ProfileOverrideRegistry {

    /**
     * The field is volatile because replaceAll publishes an entirely new map by reassigning this
     * reference.
     */
    private static volatile Map<String, ProfileOverrideSpec> OVERRIDES = new ConcurrentHashMap<>();

    public static void register(ProfileOverrideSpec override) {
        if (override == null) {
            throw new IllegalArgumentException("override cannot be null");
        }
        // A later spec for the same profile id replaces the earlier one, and only that id's cached
        // merge is dropped.
        OVERRIDES.put(override.profileId(), override);
        NpcProfileResolver.invalidate(override.profileId());
    }

    public static ProfileOverrideSpec get(String profileId) {
        return OVERRIDES.get(profileId);
    }

    public static boolean exists(String profileId) {
        return OVERRIDES.containsKey(profileId);
    }

    public static Collection<ProfileOverrideSpec> getAll() {
        // Returns an immutable snapshot, so callers are not affected by later changes.
        return List.copyOf(OVERRIDES.values());
    }

    /**
     * The new map is filled completely before it is published, so readers see either the old or
     * the new map. A null element throws before the swap and leaves the current map in place, a
     * null collection empties the registry, and for duplicate ids the last spec wins.
     */
    public static void replaceAll(Collection<ProfileOverrideSpec> overrides) {
        Map<String, ProfileOverrideSpec> newMap = new ConcurrentHashMap<>();
        if (overrides != null) {
            for (ProfileOverrideSpec override : overrides) {
                if (override == null) {
                    throw new IllegalArgumentException("override cannot be null");
                }
                newMap.put(override.profileId(), override);
            }
        }
        OVERRIDES = newMap;
        NpcProfileResolver.invalidateAll();
    }

    public static void clear() {
        // Unlike replaceAll, this empties the current map in place, and then every cached merge is
        // dropped.
        OVERRIDES.clear();
        NpcProfileResolver.invalidateAll();
    }

    private ProfileOverrideRegistry() {
    }
}
