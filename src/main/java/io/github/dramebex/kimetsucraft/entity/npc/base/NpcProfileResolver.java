/*
 * Serves merged profiles by combining a registered base profile with its override, caching each
 * result per id. ProfileOverrideRegistry calls invalidate or invalidateAll whenever overrides
 * change, so the next resolve merges again with the current override.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * Resolves the effective runtime profile by merging registered profiles with their overrides.
 */
public final class NpcProfileResolver {

    private static final Map<String, NpcProfile> EFFECTIVE_PROFILE_CACHE = new ConcurrentHashMap<>();

    @Nullable
    public static NpcProfile resolve(@Nullable String profileId) {
        // A null or blank id returns null without touching the cache.
        if (profileId == null || profileId.isBlank()) {
            return null;
        }
        // ConcurrentHashMap does not store a null result from computeIfAbsent, so an unregistered
        // id is looked up again on every call rather than being cached as missing.
        return EFFECTIVE_PROFILE_CACHE.computeIfAbsent(profileId, NpcProfileResolver::resolveUncached);
    }

    public static void invalidate(@Nullable String profileId) {
        if (profileId == null || profileId.isBlank()) {
            return;
        }
        EFFECTIVE_PROFILE_CACHE.remove(profileId);
    }

    public static void invalidateAll() {
        EFFECTIVE_PROFILE_CACHE.clear();
    }

    @Nullable
    private static NpcProfile resolveUncached(String profileId) {
        NpcProfile baseProfile = NpcProfileRegistry.get(profileId);
        if (baseProfile == null) {
            return null;
        }
        // The override may be null, in which case merge returns the base profile unchanged.
        ProfileOverrideSpec overrideSpec = ProfileOverrideRegistry.get(profileId);
        return NpcProfileMergeService.merge(baseProfile, overrideSpec);
    }

    private NpcProfileResolver() {
    }
}
