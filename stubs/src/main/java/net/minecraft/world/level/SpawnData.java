// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;

/** What a spawner spawns next: the entity tag (with "id") and optional custom rules. */
public class SpawnData {
    private final CompoundTag entityToSpawn;
    private final CompoundTag customSpawnRules;

    public SpawnData() {
        this(new CompoundTag(), null);
    }

    public SpawnData(CompoundTag entityToSpawn, CompoundTag customSpawnRules) {
        this.entityToSpawn = entityToSpawn;
        this.customSpawnRules = customSpawnRules;
    }

    public CompoundTag getEntityToSpawn() {
        return entityToSpawn;
    }

    public CompoundTag customSpawnRules() {
        return customSpawnRules;
    }

    /** Reads {entity: {...}, custom_spawn_rules: {...}}. */
    public static SpawnData fromTag(CompoundTag tag) {
        CompoundTag rules = tag.m_128441_("custom_spawn_rules") ? tag.m_128469_("custom_spawn_rules").m_6426_() : null;
        return new SpawnData(tag.m_128469_("entity").m_6426_(), rules);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("entity", entityToSpawn.m_6426_());
        if (customSpawnRules != null) tag.m_128365_("custom_spawn_rules", customSpawnRules.m_6426_());
        return tag;
    }
}
