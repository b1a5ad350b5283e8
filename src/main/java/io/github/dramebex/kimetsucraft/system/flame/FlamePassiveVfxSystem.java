/*
 * Spawns flame aura particle effects around flame-breathing players and NPCs. The effect is picked
 * from four tiers by stack count. Both entry points check that the entity is flame-breathing and
 * then call trySpawnAura. That method spawns only on level ticks divisible by 11, clamps stacks to
 * 0..20, maps the count to an effect path, and skips repeating the same effect within 22 ticks.
 * Each spawn is recorded per UUID in a shared map. A failed check removes the entity's entry, so
 * its next qualifying tick spawns without the repeat delay.
 */
package io.github.dramebex.kimetsucraft.system.flame;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side authority for Flame passive aura VFX.
 * Uses 4-tier breakpoints for the aura effect.
 */
public final class FlamePassiveVfxSystem {

    private FlamePassiveVfxSystem() {}

    // Aura spawn cadence in ticks.
    public static final int AURA_INTERVAL_TICKS = 11;

    // Minimum gap before the same effect is spawned again.
    private static final int AURA_RESPAWN_SAFETY_TICKS = 22;

    /**
     * Keyed by entity UUID and shared by players and NPCs, since both kinds of entity write here.
     * Entries are removed only through clearAuraState.
     */
    private static final Map<UUID, AuraSpawnState> LAST_AURA_SPAWNS = new HashMap<>();

    /**
     * A null player returns without touching the map.
     */
    public static void tickPlayerAura(ServerPlayer player) {
        if (player == null) return;

        if (!player.m_6084_()) {
            clearAuraState(player);
            return;
        }

        if (!isFlameBreather(player)) {
            clearAuraState(player);
            return;
        }

        // A count of 0 ends up clearing the entry in trySpawnAura rather than spawning.
        int stacks = FlamePassiveSystem.getStacks(player);
        trySpawnAura(player, stacks);
    }

    public static void tickNpcAura(BaseSlayerNpcEntity npc) {
        if (npc == null) return;

        if (!npc.m_6084_()) {
            clearAuraState(npc);
            return;
        }

        if (!isFlameNpc(npc)) {
            clearAuraState(npc);
            return;
        }

        int stacks = NpcFlamePassiveSystem.getStacks(npc);
        trySpawnAura(npc, stacks);
    }

    private static void trySpawnAura(LivingEntity entity, int stacks) {
        // A non-server level returns without clearing the stored state.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        if (!entity.m_6084_()) return;

        // Level game time is shared, so every aura entity on a level spawns on the same ticks: 0,
        // 11, 22 and so on.
        long gameTime = level.m_46467_();

        // Spawn on a fixed cadence.
        if (gameTime % AURA_INTERVAL_TICKS != 0L) return;

        // Clamping 25 gives 20, which maps to aura_max. A negative count clamps to 0 and clears
        // the state.
        int clamped = Mth.m_14045_(stacks, 0, 20);
        if (clamped <= 0) {
            clearAuraState(entity);
            return;
        }

        String effectPath = resolveAuraEffect(clamped);
        if (effectPath.isEmpty()) {
            clearAuraState(entity);
            return;
        }

        AuraSpawnState lastSpawn = LAST_AURA_SPAWNS.get(entity.m_20148_());
        // If the same effect was spawned at tick 0, tick 11 is skipped (gap 11 < 22) and tick 22
        // spawns again. A changed tier spawns at the next 11-tick slot.
        if (lastSpawn != null
                && lastSpawn.effectPath.equals(effectPath)
                && (gameTime - lastSpawn.gameTime) < AURA_RESPAWN_SAFETY_TICKS) {
            return;
        }

        AAAParticlesManager.spawnOnEntity(level, effectPath, entity, Vec3.f_82478_, 1f, false);
        // Overwrites the previous entry, so only the latest spawn is compared.
        LAST_AURA_SPAWNS.put(entity.m_20148_(), new AuraSpawnState(effectPath, gameTime));
    }

    private static String resolveAuraEffect(int stacks) {
        // The tiers are 1–5, 6–10, 11–15 and 16–20 stacks.
        if (stacks >= 16) return "flame/aura_max";
        if (stacks >= 11) return "flame/aura_3";
        if (stacks >= 6) return "flame/aura_2";
        if (stacks >= 1) return "flame/aura_1";
        return "";
    }

    /**
     * A player without the breath capability counts as non-flame.
     */
    private static boolean isFlameBreather(ServerPlayer player) {
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(c -> ((IPlayerBreathData) c).getBreath() == BreathType.FLAME)
                .orElse(false);
    }

    private static boolean isFlameNpc(BaseSlayerNpcEntity npc) {
        NpcProfile profile = npc.getProfile();
        // A missing profile or breathing config counts as non-flame, so the aura state is cleared.
        if (profile == null || profile.breathingConfig() == null) return false;
        return profile.breathingConfig().breathType() == BreathType.FLAME;
    }

    private static void clearAuraState(LivingEntity entity) {
        LAST_AURA_SPAWNS.remove(entity.m_20148_());
    }

    private record AuraSpawnState(String effectPath, long gameTime) {}
}
