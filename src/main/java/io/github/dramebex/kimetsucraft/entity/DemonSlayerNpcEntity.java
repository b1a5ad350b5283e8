/*
 * Defines a slayer NPC whose spawn setup picks a random profile from a fixed list for natural and
 * chunk-generation spawns, keeping any ProfileId passed in the data tag. On NATURAL spawns it may
 * also place one companion nearby with a different profile. The companion runs the same m_6518_
 * path with a flag in its data tag, so it cannot spawn a further companion. A static rule check
 * and an attribute builder are exposed for registration.
 */
package io.github.dramebex.kimetsucraft.entity;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class DemonSlayerNpcEntity extends BaseSlayerNpcEntity {
    /**
     * A random draw from f_19796_ below this value adds a companion, about 28 in 100 natural
     * spawns.
     */
    private static final double PAIR_SPAWN_CHANCE = 0.28D;
    private static final String[] NATURAL_PROFILES = new String[]{
            "kimetsucraft:generic_water_slayer",
            "kimetsucraft:generic_flame_slayer",
            "kimetsucraft:generic_thunder_slayer"
    };
    /**
     * Boolean key written into a companion's data tag so that its own m_6518_ call skips the
     * companion step.
     */
    private static final String NO_COMPANION_SPAWN_TAG = "KCNoCompanionSpawn";

    public DemonSlayerNpcEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected String getDefaultProfileId() {
        return "kimetsucraft:generic_water_slayer";
    }

    @Override
    public SpawnGroupData m_6518_(
            @Nonnull ServerLevelAccessor level,
            @Nonnull DifficultyInstance difficulty,
            @Nonnull MobSpawnType reason,
            @Nullable SpawnGroupData groupData,
            @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, groupData, dataTag);
        boolean isNaturalLike = reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
        // Chunk-generation spawns still get a random profile but never a companion; only NATURAL
        // spawns do.
        boolean canSpawnCompanion = reason == MobSpawnType.NATURAL;
        boolean hasExplicitProfile = dataTag != null && dataTag.m_128441_("ProfileId");

        // Runs for an explicit ProfileId or for any spawn reason other than natural or chunk
        // generation.
        if (hasExplicitProfile || !isNaturalLike) {
            this.m_21530_();
        }

        if (isNaturalLike && !hasExplicitProfile) {
            // Index into NATURAL_PROFILES, kept so the companion can be given a different entry.
            int primary = this.f_19796_.m_188503_(NATURAL_PROFILES.length);
            setProfile(NATURAL_PROFILES[primary]);

            boolean skipCompanion = dataTag != null && dataTag.m_128471_(NO_COMPANION_SPAWN_TAG);
            if (canSpawnCompanion && !skipCompanion && this.f_19796_.m_188500_() < PAIR_SPAWN_CHANCE) {
                ServerLevel serverLevel = level.m_6018_();
                // The offset is 1 or 2 with three profiles, so the companion index never equals
                // primary; from primary 2 an offset of 2 gives (2 + 2) % 3 = 0.
                int offset = 1 + this.f_19796_.m_188503_(NATURAL_PROFILES.length - 1);
                String companionProfile = NATURAL_PROFILES[(primary + offset) % NATURAL_PROFILES.length];
                spawnCompanion(serverLevel, companionProfile, this.m_20183_());
            }
        }

        return data;
    }

    public static boolean checkSlayerSpawnRules(
            EntityType<DemonSlayerNpcEntity> type,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random) {
        // Positions where m_46803_ is below 8 are refused before the usual Mob rule is checked.
        if (level.m_46803_(pos) < 8) {
            return false;
        }
        return Mob.m_217057_(type, level, spawnType, pos, random);
    }

    private void spawnCompanion(ServerLevel level, String profileId, BlockPos anchorPos) {
        DemonSlayerNpcEntity companion = ModEntities.DEMON_SLAYER_NPC.get().m_20615_(level);
        if (companion == null) {
            return;
        }
        BlockPos spawnPos = findCompanionSpawnPos(level, anchorPos);
        companion.m_7678_(
                spawnPos.m_123341_() + 0.5D,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5D,
                this.f_19796_.m_188501_() * 360.0F,
                0.0F
        );
        // If m_45786_ fails for the placed companion, it is discarded without being added.
        if (!level.m_45786_(companion)) {
            companion.m_146870_();
            return;
        }

        CompoundTag spawnData = new CompoundTag();
        spawnData.m_128379_(NO_COMPANION_SPAWN_TAG, true);
        // m_6518_ runs before setProfile, so the random profile it picks is then replaced by the
        // one chosen here.
        companion.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.NATURAL, null, spawnData);
        companion.setProfile(profileId);
        level.m_7967_(companion);
    }

    private BlockPos findCompanionSpawnPos(ServerLevel level, BlockPos anchorPos) {
        // Tries up to six columns within two blocks of the anchor on each horizontal axis, dx and
        // dz from -2 to 2, taking the first heightmap top whose m_76178_ check passes.
        for (int i = 0; i < 6; i++) {
            int dx = this.f_19796_.m_188503_(5) - 2;
            int dz = this.f_19796_.m_188503_(5) - 2;
            BlockPos candidate = level.m_5452_(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    anchorPos.m_7918_(dx, 0, dz)
            );
            if (level.m_6425_(candidate).m_76178_()) {
                return candidate;
            }
        }
        // After six failed tries, falls back to the heightmap top at the anchor itself.
        return level.m_5452_(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                anchorPos
        );
    }

    /**
     * Adds nothing to the base slayer attributes.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return BaseSlayerNpcEntity.createBaseAttributes();
    }
}
