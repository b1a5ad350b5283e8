// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The natural spawner of monsters, plain (no chunks; light as the level has it): while the level holds fewer
 * monsters than the category's cap, each tick near each player one pack at a surface spot picked within 128 blocks
 * (none within 24 blocks of a player), out of the MONSTER spawn table of the biome there. Each member must pass
 * its type's SpawnPlacements rule as NATURAL, then is finalized (Forge's FinalizeSpawn first) and added; a pack
 * stops at the type's cluster size.
 */
public final class NaturalSpawner {
    private static final int RANGE = 128;
    private static final double MIN_PLAYER_DISTANCE_SQR = 24.0 * 24.0;

    private NaturalSpawner() {}

    /** One round of monster spawning, when the difficulty and the doMobSpawning rule allow it. */
    public static void spawnMonsters(ServerLevel level) {
        if (level.m_46791_() == Difficulty.PEACEFUL || !level.m_46469_().m_46207_(GameRules.f_46134_)) return;
        RandomSource random = level.m_213780_();
        for (ServerPlayer player : level.m_6907_()) {
            if (monsters(level) >= MobCategory.MONSTER.getMaxInstancesPerChunk()) return;
            BlockPos center = surface(level, player.m_20183_().m_123341_() + random.m_188503_(2 * RANGE + 1) - RANGE,
                    player.m_20183_().m_123343_() + random.m_188503_(2 * RANGE + 1) - RANGE);
            MobSpawnSettings.SpawnerData data = pick(level.m_204166_(center).value().getMobSettings().getMobs(MobCategory.MONSTER), random);
            if (data == null) continue;
            int size = data.minCount + random.m_188503_(1 + data.maxCount - data.minCount);
            int spawned = 0;
            for (int i = 0; i < size; i++) {
                BlockPos pos = surface(level, center.m_123341_() + random.m_188503_(6) - random.m_188503_(6),
                        center.m_123343_() + random.m_188503_(6) - random.m_188503_(6));
                if (nearPlayer(level, pos) || !SpawnPlacements.m_217074_(data.type, level, MobSpawnType.NATURAL, pos, random)) continue;
                Entity entity = data.type.m_20592_(level, null, null, pos, MobSpawnType.NATURAL, false, false);
                if (entity instanceof Mob mob && ++spawned >= mob.m_5792_()) break;
            }
        }
    }

    private static BlockPos surface(ServerLevel level, int x, int z) {
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
    }

    private static int monsters(ServerLevel level) {
        int n = 0;
        for (Entity e : level.entityList()) {
            if (!e.m_213877_() && e.m_6095_().m_20674_() == MobCategory.MONSTER) n++;
        }
        return n;
    }

    private static boolean nearPlayer(ServerLevel level, BlockPos pos) {
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) < MIN_PLAYER_DISTANCE_SQR) return true;
        }
        return false;
    }

    /** A weighted random entry, or null when the table is empty. */
    private static MobSpawnSettings.SpawnerData pick(List<MobSpawnSettings.SpawnerData> table, RandomSource random) {
        int total = 0;
        for (MobSpawnSettings.SpawnerData d : table) total += d.weight;
        if (total <= 0) return null;
        int roll = random.m_188503_(total);
        for (MobSpawnSettings.SpawnerData d : table) {
            roll -= d.weight;
            if (roll < 0) return d;
        }
        return null;
    }
}
