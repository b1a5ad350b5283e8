package io.github.dramebex.kimetsucraft.combat;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Faction classification and the shared damage gate.
 *
 * Rules:
 *   - An entity is classified as SLAYER, DEMON or OTHER (see resolveFaction).
 *   - canDamage denies self-hits, hits on dead targets, protected slayer NPC /
 *     slayer player pairs and vanilla allied pairs; everything else may hit.
 */
public final class CombatRelations {

    public enum Faction {
        /** Slayer NPC, or player with breath data whose breath != NONE and level > 0. */
        SLAYER,
        /** Demon: entity class is BaseDemonEntity, OR player is flagged via
         *  kimetsucraft:demon_player. */
        DEMON,
        /** Anything else. */
        OTHER
    }

    private static final String PLAYER_DEMON_KEY = "kimetsucraft:demon_player";

    private CombatRelations() {}

    /**
     * Classify a LivingEntity into a faction bucket.
     *
     * Rules in order:
     *  1. entity is a BaseDemonEntity → DEMON.
     *  2. entity is a BaseSlayerNpcEntity → SLAYER.
     *  3. entity is a Player → DEMON if the per-player flag
     *     `kimetsucraft:demon_player` is set, otherwise SLAYER if the player
     *     has an active breath.
     *  4. everything else → OTHER.
     */
    public static Faction resolveFaction(LivingEntity entity) {
        if (entity == null) return Faction.OTHER;
        if (entity instanceof BaseDemonEntity) return Faction.DEMON;
        if (entity instanceof BaseSlayerNpcEntity) return Faction.SLAYER;
        if (entity instanceof Player player) {
            // Check the per-player demon override BEFORE the slayer check.
            if (isDemonPlayer(player)) return Faction.DEMON;
            if (isSlayerPlayer(player)) return Faction.SLAYER;
        }
        return Faction.OTHER;
    }

    /** Community slayer check — breath data is present with an active breath. */
    public static boolean isSlayerPlayer(Player player) {
        if (player == null) return false;
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
            .map(cap -> cap.getBreath() != BreathType.NONE
                     && cap.getBreathLevel() > 0)
            .orElse(false);
    }

    /**
     * Player opted into the demon faction. Stored in the player's
     * persistent data via `getPersistentData()`.
     */
    public static boolean isDemonPlayer(Player player) {
        if (player == null) return false;
        return player.getPersistentData().m_128471_(PLAYER_DEMON_KEY);
    }

    /** Sets or clears the per-player demon flag. */
    public static void setDemonPlayer(Player player, boolean demon) {
        if (player == null) return;
        player.getPersistentData().m_128379_(PLAYER_DEMON_KEY, demon);
    }

    /**
     * Central damage gate. Returns true iff {@code attacker} is allowed to
     * deal damage to {@code target}.
     *
     * Rules (ordered):
     *   1. Null attacker or target → deny.
     *   2. Identity & validity: same entity or target already dead → deny.
     *   3. Slayer NPC vs community slayer player: friendly unless config
     *      flips on.
     *   4. Vanilla allied rule in either direction → deny.
     *   5. Otherwise → allow.
     */
    public static boolean canDamage(LivingEntity attacker, LivingEntity target) {
        if (attacker == null || target == null) return false;
        // 1. Identity + validity
        if (attacker == target) return false;
        if (!target.m_6084_()) return false;
        // 2. Slayer NPC vs community slayer player protection, denied in
        //    either direction unless `slayerNpcPlayerFriendlyFire` is on.
        if (isProtectedSlayerNpcPlayerPair(attacker, target)) return false;
        // 3. Allied rule (vanilla), checked both ways.
        if (attacker.m_7307_(target) || target.m_7307_(attacker)) return false;
        // Faction relationship is NOT consulted here.
        return true;
    }

    /**
     * Symmetric block for slayer-NPC ↔ community-slayer-player hits. Returns
     * true if {@code a} and {@code b} are a protected pair and
     * {@code slayerNpcPlayerFriendlyFire} is disabled.
     */
    public static boolean isProtectedSlayerNpcPlayerPair(LivingEntity a, LivingEntity b) {
        if (GameplayConfig.COMMON.slayerNpcPlayerFriendlyFire.get()) return false;
        boolean aNpc = a instanceof BaseSlayerNpcEntity;
        boolean bNpc = b instanceof BaseSlayerNpcEntity;
        boolean aPlayer = a instanceof Player;
        boolean bPlayer = b instanceof Player;
        // One is an NPC and the other is a player → candidate pair.
        if ((aNpc && bPlayer) || (aPlayer && bNpc)) {
            Faction fa = resolveFaction(a);
            Faction fb = resolveFaction(b);
            // Both sides must resolve to SLAYER.
            return fa == Faction.SLAYER && fb == Faction.SLAYER;
        }
        return false;
    }

}
