/*
 * Runs a configurable mob spawner block whose settings live in a KimetsuSpawnerConfig. The config
 * is mirrored into a vanilla BaseSpawner, which the client tick drives and whose data is saved and
 * synced. Server-side spawning uses its own loop instead: the delay counts down only while a
 * player is in range, live mobs carrying this block's origin tags are counted against the nearby
 * limit, and the rest of a batch is kept in pendingSpawns and retried every 20 ticks while
 * blocked. Config changes, delay resets and retries mark the block changed and push an update to
 * clients.
 */
package io.github.dramebex.kimetsucraft.block.entity;

import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.block.spawner.KimetsuSpawnerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class KimetsuSpawnerBlockEntity extends BlockEntity {
    public static final String CONFIG_TAG = "KimetsuSpawnerConfig";
    public static final String ORIGIN_POS_TAG = "KimetsuSpawnerOriginPos";
    public static final String ORIGIN_DIMENSION_TAG = "KimetsuSpawnerOriginDimension";

    /**
     * Kept as an int alongside the short "Delay" field, so delays beyond the short range survive a
     * save and reload.
     */
    private static final String SPAWN_DELAY_TAG = "KimetsuExactSpawnDelay";
    private static final String PENDING_SPAWNS_TAG = "KimetsuPendingSpawns";
    /**
     * Ticks to wait before trying again when capacity is full or a batch could not finish.
     */
    private static final int BLOCKED_RETRY_DELAY = 20;
    /**
     * Random positions tried for each mob before that mob is given up for this batch.
     */
    private static final int POSITION_SEARCHES_PER_MOB = 64;

    private KimetsuSpawnerConfig config = KimetsuSpawnerConfig.empty();
    private int spawnDelay = BLOCKED_RETRY_DELAY;
    /**
     * Mobs still owed from the current batch, carried across retries until it reaches zero.
     */
    private int pendingSpawns;
    /**
     * Only the client tick runs this spawner; on the server it holds stored and synced data, while
     * exactServerTick does the spawning.
     */
    private final BaseSpawner spawner = new BaseSpawner() {
        @Override
        public void m_142523_(Level level, BlockPos pos, int eventId) {
            level.m_7696_(pos, ModBlocks.KIMETSU_SPAWNER.get(), eventId, 0);
        }

        @Override
        protected void m_142667_(@Nullable Level level, BlockPos pos, SpawnData spawnData) {
            // After new spawn data is stored, a block update with the unchanged state and flag 4
            // is sent.
            super.m_142667_(level, pos, spawnData);
            if (level != null) {
                BlockState state = level.m_8055_(pos);
                level.m_7260_(pos, state, state, 4);
            }
        }

        @Override
        public BlockEntity getSpawnerBlockEntity() {
            return KimetsuSpawnerBlockEntity.this;
        }
    };

    public KimetsuSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.KIMETSU_SPAWNER.get(), pos, state);
    }

    public KimetsuSpawnerConfig getConfig() {
        return config;
    }

    public BaseSpawner getSpawner() {
        return spawner;
    }

    /**
     * Returns false and keeps the old config when the new one is null or unsupported. Clearing
     * pendingSpawns stops a batch started under the old config from being finished with the new
     * one.
     */
    public boolean setConfig(KimetsuSpawnerConfig newConfig) {
        if (newConfig == null || !newConfig.isSupportedSelection()) {
            return false;
        }
        this.config = newConfig;
        this.pendingSpawns = 0;
        applyConfigToSpawner();
        setChangedAndSync();
        return true;
    }

    /**
     * Fails when the entity type has no registry key; a null profile is stored as an empty string.
     */
    public boolean setSelection(EntityType<?> entityType, @Nullable String profileId) {
        ResourceLocation registryId = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        if (registryId == null) {
            return false;
        }
        String entityId = registryId.toString();
        return setConfig(config.withSelection(entityId, profileId == null ? "" : profileId));
    }

    /**
     * Builds a stack of the spawner block and passes it to m_187476_ on this block entity before
     * returning it.
     */
    public ItemStack createConfiguredStack() {
        ItemStack stack = new ItemStack(ModBlocks.KIMETSU_SPAWNER.get());
        this.m_187476_(stack);
        return stack;
    }

    /**
     * Reads the BaseSpawner's current state into a tag, overwrites its fields from the config,
     * then loads the tag back. The short casts wrap any value outside the short range.
     */
    private void applyConfigToSpawner() {
        CompoundTag spawnerTag = spawner.m_186381_(new CompoundTag());
        spawnerTag.m_128376_("MinSpawnDelay", (short) config.minSpawnDelay());
        spawnerTag.m_128376_("MaxSpawnDelay", (short) config.maxSpawnDelay());
        spawnerTag.m_128376_("SpawnCount", (short) config.spawnCount());
        spawnerTag.m_128376_("MaxNearbyEntities", (short) config.maxNearbyEntities());
        spawnerTag.m_128376_("RequiredPlayerRange", (short) config.requiredPlayerRange());
        spawnerTag.m_128376_("SpawnRange", (short) config.spawnRange());
        spawnerTag.m_128376_("Delay", (short) spawnDelay);

        // An unprofiled base demon gets a weighted random profile. Any other selection gets fixed
        // spawn data, and SpawnPotentials is removed so an earlier weighted list does not linger.
        if ("kimetsucraft:base_demon".equals(config.entityId()) && config.profileId().isEmpty()) {
            applyRandomDemonSpawnData(spawnerTag);
        } else {
            spawnerTag.m_128365_("SpawnData", createSpawnDataTag(config, config.profileId()));
            spawnerTag.m_128473_("SpawnPotentials");
        }

        spawner.m_151328_(f_58857_, f_58858_, spawnerTag);
    }

    private void applyRandomDemonSpawnData(CompoundTag spawnerTag) {
        // The 70/25/5 weights below match the split used by selectRandomDemonProfile.
        String initialProfile = selectRandomDemonProfile();
        spawnerTag.m_128365_("SpawnData", createSpawnDataTag(config, initialProfile));
        ListTag potentials = new ListTag();
        potentials.add(createWeightedSpawnPotential("kimetsucraft:demon_weak", 70));
        potentials.add(createWeightedSpawnPotential("kimetsucraft:demon_normal", 25));
        potentials.add(createWeightedSpawnPotential("kimetsucraft:demon_strong", 5));
        spawnerTag.m_128365_("SpawnPotentials", potentials);
    }

    private CompoundTag createWeightedSpawnPotential(String profileId, int weight) {
        CompoundTag potential = new CompoundTag();
        potential.m_128405_("weight", weight);
        potential.m_128365_("data", createSpawnDataTag(config, profileId));
        return potential;
    }

    /**
     * The entity id is written only when the config has an entity. ProfileId is written only when
     * non-empty, and PersistenceRequired only alongside a profile.
     */
    static CompoundTag createSpawnDataTag(KimetsuSpawnerConfig config, String profileId) {
        CompoundTag entityTag = new CompoundTag();
        if (config.hasEntity()) {
            entityTag.m_128359_("id", config.entityId());
            if (!profileId.isEmpty()) {
                entityTag.m_128359_("ProfileId", profileId);
                if (config.persistentMobs()) {
                    entityTag.m_128379_("PersistenceRequired", true);
                }
            }
        }

        CompoundTag spawnData = new CompoundTag();
        spawnData.m_128365_("entity", entityTag);
        // With spawn rules ignored, both light limits are set to the full 0 to 15 range.
        if (!config.respectSpawnRules() && config.hasEntity()) {
            // Light limits covering the full 0-15 range let the mob spawn at any light level.
            CompoundTag unrestrictedRange = new CompoundTag();
            unrestrictedRange.m_128405_("min_inclusive", 0);
            unrestrictedRange.m_128405_("max_inclusive", 15);
            CompoundTag customRules = new CompoundTag();
            customRules.m_128365_("block_light_limit", unrestrictedRange.m_6426_());
            customRules.m_128365_("sky_light_limit", unrestrictedRange);
            spawnData.m_128365_("custom_spawn_rules", customRules);
        }
        return spawnData;
    }

    /**
     * The roll runs from 0 to 99: below 70 gives weak (70%), 70 to 94 gives normal (25%), 95 to 99
     * gives strong (5%). For example, a roll of 82 gives normal. Without a level the roll is 0,
     * which gives weak.
     */
    private String selectRandomDemonProfile() {
        int roll = f_58857_ == null ? 0 : f_58857_.m_213780_().m_188503_(100);
        if (roll < 70) {
            return "kimetsucraft:demon_weak";
        }
        return roll < 95 ? "kimetsucraft:demon_normal" : "kimetsucraft:demon_strong";
    }

    /**
     * The checks run in order: an empty config clears any batch, no player in range pauses the
     * countdown, and the delay counts down before capacity is checked. Example: spawnCount 4,
     * maxNearbyEntities 6 and 4 owned mobs leave capacity 2, so pendingSpawns is 2. If only 1
     * spawns, 1 stays pending and is retried after 20 ticks.
     */
    private void exactServerTick(ServerLevel serverLevel) {
        if (!config.hasEntity()) {
            pendingSpawns = 0;
            return;
        }
        if (!serverLevel.m_45914_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5, config.requiredPlayerRange())) {
            return;
        }
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }

        int activeMobs = countActiveOwnedMobs(serverLevel);
        int availableCapacity = Math.max(0, config.maxNearbyEntities() - activeMobs);
        // A new batch starts only after the previous one is done, and its size is capped by the
        // capacity at that moment.
        if (pendingSpawns <= 0) {
            if (availableCapacity <= 0) {
                scheduleBlockedRetry();
                return;
            }
            pendingSpawns = Math.min(config.spawnCount(), availableCapacity);
        }

        // A batch still pending but with no free capacity waits for a retry instead of spawning.
        int requestedNow = Math.min(pendingSpawns, availableCapacity);
        if (requestedNow <= 0) {
            scheduleBlockedRetry();
            return;
        }

        int spawned = spawnExactBatch(serverLevel, requestedNow);
        pendingSpawns -= spawned;
        // Only a finished batch gets a fresh random delay; a partial one keeps retrying every 20
        // ticks.
        if (pendingSpawns <= 0) {
            pendingSpawns = 0;
            resetSpawnDelay(serverLevel.m_213780_());
            return;
        }
        scheduleBlockedRetry();
    }

    /**
     * For an unprofiled base demon, each mob rolls its own profile, so one batch can mix weak,
     * normal and strong. Returns how many were actually added.
     */
    private int spawnExactBatch(ServerLevel serverLevel, int requested) {
        int spawned = 0;
        for (int i = 0; i < requested; i++) {
            String profileId = config.profileId();
            if ("kimetsucraft:base_demon".equals(config.entityId()) && profileId.isEmpty()) {
                profileId = selectRandomDemonProfile();
            }
            CompoundTag entityTag = createSpawnDataTag(config, profileId).m_128469_("entity").m_6426_();
            if (spawnOne(serverLevel, entityTag)) {
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * Creates the entity once and reuses it across up to 64 positions. Candidate x and z lie
     * within spawnRange of the block centre; for example, spawnRange 4 at block x 10 gives 6.5 to
     * 14.5. Y is the block's y minus 1, plus 0, or plus 1.
     */
    private boolean spawnOne(ServerLevel serverLevel, CompoundTag entityTag) {
        EntityType<?> entityType = EntityType.m_20637_(entityTag).orElse(null);
        if (entityType == null) {
            return false;
        }
        // The spawn is refused when the type's category check fails and the difficulty is
        // peaceful.
        if (!entityType.m_20674_().m_21609_() && serverLevel.m_46791_() == Difficulty.PEACEFUL) {
            return false;
        }

        Entity entity = EntityType.m_20645_(entityTag, serverLevel, loaded -> loaded);
        if (entity == null) {
            return false;
        }

        RandomSource random = serverLevel.m_213780_();
        for (int search = 0; search < POSITION_SEARCHES_PER_MOB; search++) {
            double x = f_58858_.m_123341_() + (random.m_188500_() - random.m_188500_()) * config.spawnRange() + 0.5;
            double y = f_58858_.m_123342_() + random.m_188503_(3) - 1;
            double z = f_58858_.m_123343_() + (random.m_188500_() - random.m_188500_()) * config.spawnRange() + 0.5;
            BlockPos spawnPos = BlockPos.m_274561_(x, y, z);
            // The placement rules for the type are checked only when the config respects spawn
            // rules.
            if (config.respectSpawnRules() && !SpawnPlacements.m_217074_(entityType, serverLevel, MobSpawnType.SPAWNER, spawnPos, random)) {
                continue;
            }

            entity.m_7678_(x, y, z, random.m_188501_() * 360.0F, 0.0F);
            // A position the level rejects moves on to the next random candidate.
            if (!serverLevel.m_45786_(entity)) {
                continue;
            }

            // The origin tags are set before the entity is added, so it already counts against
            // capacity.
            markSpawnerOrigin(entity, serverLevel);
            // If adding the entity fails, no further positions are tried.
            if (!serverLevel.m_8860_(entity)) {
                return false;
            }

            serverLevel.m_46796_(2004, f_58858_, 0);
            serverLevel.m_142346_(entity, GameEvent.f_157810_, spawnPos);
            if (entity instanceof Mob mob) {
                mob.m_21373_();
            }
            return true;
        }
        return false;
    }

    /**
     * Tags the entity with this block's packed position and its dimension id; countActiveOwnedMobs
     * matches on both.
     */
    private void markSpawnerOrigin(Entity entity, ServerLevel serverLevel) {
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.m_128356_(ORIGIN_POS_TAG, f_58858_.m_121878_());
        persistentData.m_128359_(ORIGIN_DIMENSION_TAG, serverLevel.m_46472_().m_135782_().toString());
    }

    /**
     * Narrows the search with a box grown by trackingRange, then keeps only mobs within a sphere
     * of that radius around the block centre. For example, trackingRange 8 gives a squared limit
     * of 64, so a mob 9 blocks away in a box corner is skipped. A mob is counted only if both its
     * origin position and its dimension match.
     */
    private int countActiveOwnedMobs(ServerLevel serverLevel) {
        String dimensionId = serverLevel.m_46472_().m_135782_().toString();
        long originPos = f_58858_.m_121878_();
        double centerX = f_58858_.m_123341_() + 0.5;
        double centerY = f_58858_.m_123342_() + 0.5;
        double centerZ = f_58858_.m_123343_() + 0.5;
        double trackingRangeSqr = (double) config.trackingRange() * config.trackingRange();
        AABB trackingArea = new AABB(f_58858_).m_82400_(config.trackingRange());
        int count = 0;
        for (Mob entity : serverLevel.m_6443_(Mob.class, trackingArea, Entity::m_6084_)) {
            if (entity.m_20275_(centerX, centerY, centerZ) > trackingRangeSqr) {
                continue;
            }
            CompoundTag persistentData = entity.getPersistentData();
            if (persistentData.m_128454_(ORIGIN_POS_TAG) == originPos
                    && dimensionId.equals(persistentData.m_128461_(ORIGIN_DIMENSION_TAG))) {
                count++;
            }
        }
        return count;
    }

    private void resetSpawnDelay(RandomSource random) {
        int minDelay = config.minSpawnDelay();
        int maxDelay = config.maxSpawnDelay();
        // The delay falls between min and max minus 1, for example 200 to 799 for min 200 and max
        // 800. If max is not above min, the delay is exactly min.
        spawnDelay = maxDelay <= minDelay ? minDelay : minDelay + random.m_188503_(maxDelay - minDelay);
        setChangedAndSync();
    }

    private void scheduleBlockedRetry() {
        spawnDelay = BLOCKED_RETRY_DELAY;
        setChangedAndSync();
    }

    /**
     * Marks the block changed and sends a flag-3 update with the unchanged state so clients
     * receive the new data.
     */
    private void setChangedAndSync() {
        m_6596_();
        if (f_58857_ != null) {
            BlockState state = m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 3);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Type 10 is a compound tag; a missing config falls back to empty.
        this.config = tag.m_128425_(CONFIG_TAG, 10)
                ? KimetsuSpawnerConfig.fromTag(tag.m_128469_(CONFIG_TAG))
                : KimetsuSpawnerConfig.empty();
        // Type 99 accepts any numeric tag. Without the exact int key, the short "Delay" value is
        // used instead, and negative values are clamped to 0.
        this.spawnDelay = tag.m_128425_(SPAWN_DELAY_TAG, 99)
                ? Math.max(0, tag.m_128451_(SPAWN_DELAY_TAG))
                : Math.max(0, tag.m_128448_("Delay"));
        this.pendingSpawns = tag.m_128425_(PENDING_SPAWNS_TAG, 99)
                ? Math.max(0, tag.m_128451_(PENDING_SPAWNS_TAG))
                : 0;
        // The same tag is then loaded into the BaseSpawner so its fields match what was saved.
        spawner.m_151328_(f_58857_, f_58858_, tag);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // "Delay" is written after the spawner's own data so that spawnDelay replaces it.
        spawner.m_186381_(tag);
        tag.m_128376_("Delay", (short) spawnDelay);
        tag.m_128405_(SPAWN_DELAY_TAG, spawnDelay);
        tag.m_128405_(PENDING_SPAWNS_TAG, pendingSpawns);
        tag.m_128365_(CONFIG_TAG, config.toTag());
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = m_187482_();
        // Drops the weighted list from the data sent to clients.
        tag.m_128473_("SpawnPotentials");
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public boolean m_7531_(int id, int type) {
        // Block events go to the spawner first; only unhandled ids reach the superclass.
        return spawner.m_151316_(f_58857_, id) || super.m_7531_(id, type);
    }

    @Override
    public boolean m_6326_() {
        return true;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, KimetsuSpawnerBlockEntity blockEntity) {
        blockEntity.spawner.m_151319_(level, pos);
    }

    /**
     * Casts to ServerLevel, so it must only be registered as the server-side ticker.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, KimetsuSpawnerBlockEntity blockEntity) {
        blockEntity.exactServerTick((ServerLevel) level);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
