/*
 * Stores base NPC profiles in a static map keyed by profile id, and rejects a second registration
 * of the same id.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Central registry for NPC profiles, looked up by ID.
 */
public final class NpcProfileRegistry {

    private static final Map<String, NpcProfile> PROFILES = new HashMap<>();

    public static void register(NpcProfile profile) {
        // The duplicate check leaves the first registered profile in place and throws instead of
        // overwriting it.
        if (PROFILES.containsKey(profile.id())) {
            throw new IllegalArgumentException("Duplicate NPC profile ID: " + profile.id());
        }
        PROFILES.put(profile.id(), profile);
    }

    /**
     * Returns null for an unknown id, and NpcProfileResolver treats that null as "no profile".
     */
    public static NpcProfile get(String id) {
        return PROFILES.get(id);
    }

    /**
     * Both accessors return live HashMap views, so they reflect later registrations.
     */
    public static Collection<NpcProfile> getAll() {
        return PROFILES.values();
    }

    public static Collection<String> getAllIds() {
        return PROFILES.keySet();
    }

    public static boolean exists(String id) {
        return PROFILES.containsKey(id);
    }

    private NpcProfileRegistry() {
    }
}
