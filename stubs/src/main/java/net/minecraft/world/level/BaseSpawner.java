// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A mob spawner's settings and next spawn. Keeps and saves its settings; the spawning itself is left to the
 * spawner's owner (the mod's spawner block entity does its own spawning).
 */
public abstract class BaseSpawner {
    private int spawnDelay = 20;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;
    private SpawnData nextSpawnData;
    private ListTag spawnPotentials = new ListTag();
    private Entity displayEntity;

    // broadcastEvent
    public abstract void m_142523_(Level level, BlockPos pos, int eventId);

    // setNextSpawnData
    protected void m_142667_(Level level, BlockPos pos, SpawnData spawnData) {
        this.nextSpawnData = spawnData;
        this.displayEntity = null;
    }

    // Forge: the block entity holding this spawner
    public BlockEntity getSpawnerBlockEntity() {
        return null;
    }

    // load
    public void m_151328_(Level level, BlockPos pos, CompoundTag tag) {
        this.spawnDelay = tag.m_128448_("Delay");
        if (tag.m_128425_("SpawnData", Tag.TAG_COMPOUND)) {
            m_142667_(level, pos, SpawnData.fromTag(tag.m_128469_("SpawnData")));
        }
        this.spawnPotentials = tag.m_128425_("SpawnPotentials", Tag.TAG_LIST)
                ? tag.m_128437_("SpawnPotentials", Tag.TAG_COMPOUND).m_6426_() : new ListTag();
        if (tag.m_128425_("MinSpawnDelay", 99)) {
            this.minSpawnDelay = tag.m_128448_("MinSpawnDelay");
            this.maxSpawnDelay = tag.m_128448_("MaxSpawnDelay");
            this.spawnCount = tag.m_128448_("SpawnCount");
        }
        if (tag.m_128425_("MaxNearbyEntities", 99)) {
            this.maxNearbyEntities = tag.m_128448_("MaxNearbyEntities");
            this.requiredPlayerRange = tag.m_128448_("RequiredPlayerRange");
        }
        if (tag.m_128425_("SpawnRange", 99)) {
            this.spawnRange = tag.m_128448_("SpawnRange");
        }
    }

    // save
    public CompoundTag m_186381_(CompoundTag tag) {
        tag.m_128376_("Delay", (short) spawnDelay);
        tag.m_128376_("MinSpawnDelay", (short) minSpawnDelay);
        tag.m_128376_("MaxSpawnDelay", (short) maxSpawnDelay);
        tag.m_128376_("SpawnCount", (short) spawnCount);
        tag.m_128376_("MaxNearbyEntities", (short) maxNearbyEntities);
        tag.m_128376_("RequiredPlayerRange", (short) requiredPlayerRange);
        tag.m_128376_("SpawnRange", (short) spawnRange);
        if (nextSpawnData != null) tag.m_128365_("SpawnData", nextSpawnData.toTag());
        tag.m_128365_("SpawnPotentials", spawnPotentials.m_6426_());
        return tag;
    }

    // onEventTriggered: event 1 resets the delay
    public boolean m_151316_(Level level, int eventId) {
        if (eventId == 1) {
            this.spawnDelay = minSpawnDelay;
            return true;
        }
        return false;
    }

    // clientTick: only visuals (none in the stand-in)
    public void m_151319_(Level level, BlockPos pos) {
        if (spawnDelay > 0) spawnDelay--;
    }

    // getOrCreateDisplayEntity: the entity the next spawn would make (kept until the spawn data changes)
    public Entity m_253067_(Level level, RandomSource random, BlockPos pos) {
        if (displayEntity == null && nextSpawnData != null && level != null) {
            displayEntity = EntityType.m_20645_(nextSpawnData.getEntityToSpawn(), level, e -> e);
        }
        return displayEntity;
    }

    public SpawnData nextSpawnData() {
        return nextSpawnData;
    }

    public int spawnDelay() {
        return spawnDelay;
    }
}
