/*
 * Holds one spawner's settings as an immutable record that normalizes itself when built: ids are
 * trimmed, lower-cased and cut to 128 characters, and every numeric setting is clamped into a
 * fixed range. Callers start from empty(), change the entity and profile with withSelection, and
 * check that pair with isSupportedSelection. toTag and fromTag move the record to and from a
 * CompoundTag under fixed keys. Because fromTag rebuilds through the constructor, stored values
 * are clamped again on load.
 */
package io.github.dramebex.kimetsucraft.block.spawner;

import io.github.dramebex.kimetsucraft.entity.demon.DemonProfiles;

import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

public record KimetsuSpawnerConfig(
        String entityId,
        String profileId,
        int minSpawnDelay,
        int maxSpawnDelay,
        int spawnCount,
        int maxNearbyEntities,
        int trackingRange,
        int requiredPlayerRange,
        int spawnRange,
        boolean respectSpawnRules,
        boolean persistentMobs
) {
    public static final int DATA_VERSION = 2;
    public static final String SLAYER_ENTITY_ID = "kimetsucraft:demon_slayer_npc";
    public static final String DEMON_ENTITY_ID = "kimetsucraft:base_demon";
    public static final int MIN_DELAY_LIMIT = 20;
    public static final int MAX_DELAY_LIMIT = Short.MAX_VALUE;
    public static final int MAX_SPAWN_COUNT = 64;
    public static final int MAX_NEARBY_LIMIT = 128;
    public static final int MAX_TRACKING_RANGE = 48;
    public static final int MAX_PLAYER_RANGE = 128;
    public static final int MAX_SPAWN_RANGE = 32;

    private static final Set<String> SLAYER_PROFILES = Set.of(
            "kimetsucraft:giyu",
            "kimetsucraft:generic_water_slayer",
            "kimetsucraft:rengoku",
            "kimetsucraft:generic_flame_slayer",
            "kimetsucraft:zenitsu",
            "kimetsucraft:generic_thunder_slayer"
    );

    /**
     * Order matters: minSpawnDelay is clamped first and then acts as the floor for maxSpawnDelay,
     * so max never ends below min; for example min 10 with max 5 becomes 20 and 20, and min 500
     * with max 300 becomes 500 and 500.
     */
    public KimetsuSpawnerConfig {
        entityId = sanitizeId(entityId);
        profileId = sanitizeId(profileId);
        minSpawnDelay = clamp(minSpawnDelay, MIN_DELAY_LIMIT, MAX_DELAY_LIMIT);
        maxSpawnDelay = clamp(maxSpawnDelay, minSpawnDelay, MAX_DELAY_LIMIT);
        spawnCount = clamp(spawnCount, 1, MAX_SPAWN_COUNT);
        maxNearbyEntities = clamp(maxNearbyEntities, 1, MAX_NEARBY_LIMIT);
        trackingRange = clamp(trackingRange, 1, MAX_TRACKING_RANGE);
        requiredPlayerRange = clamp(requiredPlayerRange, 1, MAX_PLAYER_RANGE);
        spawnRange = clamp(spawnRange, 1, MAX_SPAWN_RANGE);
    }

    /**
     * No entity or profile is selected, every value already lies inside its range, and fromTag
     * reuses these values for missing keys.
     */
    public static KimetsuSpawnerConfig empty() {
        return new KimetsuSpawnerConfig(
                "",
                "",
                200,
                800,
                4,
                6,
                32,
                16,
                4,
                false,
                true
        );
    }

    public boolean hasEntity() {
        return !entityId.isEmpty();
    }

    /**
     * A slayer needs one of the listed profiles, so an empty profile is rejected. A demon accepts
     * either no profile or one DemonProfiles recognises. No entity is valid only with no profile,
     * and any other entity id is rejected.
     */
    public boolean isSupportedSelection() {
        if (!hasEntity()) {
            return profileId.isEmpty();
        }
        if (SLAYER_ENTITY_ID.equals(entityId)) {
            return SLAYER_PROFILES.contains(profileId);
        }
        if (DEMON_ENTITY_ID.equals(entityId)) {
            return profileId.isEmpty() || DemonProfiles.isDemonProfileId(profileId);
        }
        return false;
    }

    /**
     * Both new ids pass through sanitizeId again, so null becomes an empty string and mixed case
     * is lower-cased; every other setting is carried over unchanged.
     */
    public KimetsuSpawnerConfig withSelection(String newEntityId, String newProfileId) {
        return new KimetsuSpawnerConfig(
                newEntityId,
                newProfileId,
                minSpawnDelay,
                maxSpawnDelay,
                spawnCount,
                maxNearbyEntities,
                trackingRange,
                requiredPlayerRange,
                spawnRange,
                respectSpawnRules,
                persistentMobs
        );
    }

    /**
     * Writes a Version entry plus one entry per component, under the same keys fromTag reads.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Version", DATA_VERSION);
        tag.m_128359_("EntityId", entityId);
        tag.m_128359_("ProfileId", profileId);
        tag.m_128405_("MinSpawnDelay", minSpawnDelay);
        tag.m_128405_("MaxSpawnDelay", maxSpawnDelay);
        tag.m_128405_("SpawnCount", spawnCount);
        tag.m_128405_("MaxNearbyEntities", maxNearbyEntities);
        tag.m_128405_("TrackingRange", trackingRange);
        tag.m_128405_("RequiredPlayerRange", requiredPlayerRange);
        tag.m_128405_("SpawnRange", spawnRange);
        tag.m_128379_("RespectSpawnRules", respectSpawnRules);
        tag.m_128379_("PersistentMobs", persistentMobs);
        return tag;
    }

    /**
     * A null or empty tag yields the defaults outright. Numeric keys that are missing or not
     * numeric, and boolean keys that are missing, fall back to the defaults. Present values still
     * pass through the constructor clamps, so a stored SpawnCount of 100 comes back as 64.
     */
    public static KimetsuSpawnerConfig fromTag(CompoundTag tag) {
        KimetsuSpawnerConfig defaults = empty();
        if (tag == null || tag.m_128456_()) {
            return defaults;
        }
        return new KimetsuSpawnerConfig(
                tag.m_128461_("EntityId"),
                tag.m_128461_("ProfileId"),
                getIntOrDefault(tag, "MinSpawnDelay", defaults.minSpawnDelay),
                getIntOrDefault(tag, "MaxSpawnDelay", defaults.maxSpawnDelay),
                getIntOrDefault(tag, "SpawnCount", defaults.spawnCount),
                getIntOrDefault(tag, "MaxNearbyEntities", defaults.maxNearbyEntities),
                getIntOrDefault(tag, "TrackingRange", defaults.trackingRange),
                getIntOrDefault(tag, "RequiredPlayerRange", defaults.requiredPlayerRange),
                getIntOrDefault(tag, "SpawnRange", defaults.spawnRange),
                tag.m_128441_("RespectSpawnRules") ? tag.m_128471_("RespectSpawnRules") : defaults.respectSpawnRules,
                tag.m_128441_("PersistentMobs") ? tag.m_128471_("PersistentMobs") : defaults.persistentMobs
        );
    }

    private static int getIntOrDefault(CompoundTag tag, String key, int fallback) {
        // 99 matches any numeric tag type
        return tag.m_128425_(key, 99) ? tag.m_128451_(key) : fallback;
    }

    /**
     * Lower-casing uses the root locale, so the result does not depend on the system language.
     */
    private static String sanitizeId(String value) {
        if (value == null) {
            return "";
        }
        String clean = value.trim().toLowerCase(Locale.ROOT);
        return clean.length() <= 128 ? clean : clean.substring(0, 128);
    }

    /**
     * Assumes min is not above max, which every call here satisfies; clamp(100, 1, 64) gives 64
     * and clamp(0, 1, 64) gives 1.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
