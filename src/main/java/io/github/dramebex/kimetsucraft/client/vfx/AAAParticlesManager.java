package io.github.dramebex.kimetsucraft.client.vfx;

import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_PlayEffekseerOnEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gateway to AAA Particles / Effekseer VFX.
 * Every call is a no-op when AAA Particles is not loaded.
 *
 * Usage:
 * <pre>
 *   // Spawn effect in world
 *   AAAParticlesManager.spawnAt(level, "wind_slash", pos, 1.5f);
 *
 *   // Spawn effect bound to entity
 *   AAAParticlesManager.spawnOnEntity(level, "wind_hit", target, Vec3.ZERO, 1.0f, false);
 * </pre>
 */
public final class AAAParticlesManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AAAParticlesManager.class);

    // ==================== State ====================
    private static final String AAA_PARTICLES_MODID = "aaa_particles";
    private static boolean initialized = false;
    private static boolean modLoaded = false;

    private AAAParticlesManager() {}

    // ==================== Initialization ====================

    /** Detects whether AAA Particles is loaded; runs only once. */
    public static void init() {
        if (initialized) return;
        initialized = true;

        modLoaded = ModList.get().isLoaded(AAA_PARTICLES_MODID);
        if (modLoaded) {
            LOGGER.info("[KimetsuCraft] AAA Particles detected - Effekseer VFX enabled");
        } else {
            LOGGER.info("[KimetsuCraft] AAA Particles not found - Effekseer VFX disabled");
        }
    }

    /** Returns true if AAA Particles is loaded and VFX will work. */
    public static boolean isAvailable() {
        if (!initialized) init();
        return modLoaded;
    }

    // ==================== Effect Spawning ====================

    /**
     * Converts a relative effect path to full ResourceLocation.
     * e.g., "wind_slash" → "kimetsucraft:wind_slash"
     */
    public static ResourceLocation getEffectId(String effectPath) {
        return new ResourceLocation("kimetsucraft", effectPath);
    }

    /**
     * Plays Thunderclap thrust on the first-person screen.
     */
    public static void playThunderclapScreenEffect(String effectPath) {
        if (!isAvailable()) return;
        if (effectPath == null || effectPath.isEmpty()) return;

        ResourceLocation effectId = getEffectId(effectPath);

        try {
            AAAParticlesIntegration.playThunderclapScreenEffect(effectId);
        } catch (Exception e) {
            LOGGER.error("[KimetsuCraft] Failed to play Thunderclap screen effect {}: {}",
                    effectPath, e.getMessage());
        }
    }

    /**
     * Spawns an Effekseer effect at a world position.
     */
    public static void spawnAt(Level level, String effectPath, Vec3 pos, float scale) {
        spawnAt(level, effectPath, pos, scale, 0, 0, 0);
    }

    /**
     * Spawns an Effekseer effect at a world position with rotation.
     *
     * @param level      The level to spawn in
     * @param effectPath Effect path under kimetsucraft: (e.g., "wind_slash")
     * @param pos        World position
     * @param scale      Effect scale multiplier
     * @param rotX       Rotation in degrees around X axis (pitch)
     * @param rotY       Rotation in degrees around Y axis (yaw)
     * @param rotZ       Rotation in degrees around Z axis (roll)
     */
    public static void spawnAt(Level level, String effectPath, Vec3 pos, float scale,
                               float rotX, float rotY, float rotZ) {
        spawnAtWithParams(level, effectPath, pos, scale, rotX, rotY, rotZ, null);
    }

    public static void spawnAtWithParams(Level level, String effectPath, Vec3 pos, float scale,
                                          float rotX, float rotY, float rotZ, Float[] dynamicParams) {
        if (!isAvailable()) return;
        if (level == null) return;

        ResourceLocation effectId = getEffectId(effectPath);

        try {
            AAAParticlesIntegration.spawnEffectLevelWithParams(level, effectId, pos, scale, rotX, rotY, rotZ, dynamicParams);
        } catch (Exception e) {
            LOGGER.error("[KimetsuCraft] Failed to spawn effect {}: {}", effectPath, e.getMessage());
        }
    }

    /**
     * Spawns an Effekseer effect bound to an entity (follows the entity).
     *
     * @param level         The level to spawn in
     * @param effectPath    Effect path under kimetsucraft: (e.g., "wind_hit")
     * @param entity        The entity to bind to
     * @param offset        Offset from entity center
     * @param scale         Effect scale multiplier
     * @param useHeadSpace  If true, offset is in entity's head coordinate space
     */
    public static void spawnOnEntity(Level level, String effectPath, Entity entity,
                                     Vec3 offset, float scale, boolean useHeadSpace) {
        spawnOnEntityWithParams(level, effectPath, entity, offset, scale, useHeadSpace, null);
    }

    public static void spawnOnEntityWithParams(Level level, String effectPath, Entity entity,
                                                Vec3 offset, float scale, boolean useHeadSpace,
                                                Float[] dynamicParams) {
        if (!isAvailable()) return;
        if (level == null || entity == null) return;

        ResourceLocation effectId = getEffectId(effectPath);

        try {
            AAAParticlesIntegration.spawnOnEntityLevelWithParams(level, effectId, entity, offset, scale, useHeadSpace, dynamicParams);
        } catch (Exception e) {
            LOGGER.error("[KimetsuCraft] Failed to spawn effect {} on entity: {}", effectPath, e.getMessage());
        }
    }

    /**
     * Sends an entity-bound effect as two packets: one to the players tracking
     * the target (without a first-person effect), and one to the caster that
     * also carries {@code fpEffectPath} for the first-person view.
     */
    public static void spawnOnEntityPerPlayer(ServerLevel level,
                                              String effectPath,
                                              String fpEffectPath,
                                              ServerPlayer caster,
                                              Entity targetEntity,
                                              Vec3 offset,
                                              float scale,
                                              boolean useHeadSpace) {
        if (!isAvailable() || level == null || caster == null || targetEntity == null) return;
        if (effectPath == null || effectPath.isEmpty()) return;

        Vec3 safeOffset = offset != null ? offset : Vec3.f_82478_;
        String safeFpEffectPath = fpEffectPath != null ? fpEffectPath : "";

        S2C_PlayEffekseerOnEntity othersPacket =
                new S2C_PlayEffekseerOnEntity(
                        effectPath, "", targetEntity.m_19879_(),
                        false, safeOffset, scale, useHeadSpace);
        KCNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY.with(() -> targetEntity), othersPacket);

        S2C_PlayEffekseerOnEntity casterPacket =
                new S2C_PlayEffekseerOnEntity(
                        effectPath, safeFpEffectPath, targetEntity.m_19879_(),
                        true, safeOffset, scale, useHeadSpace);
        KCNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> caster), casterPacket);
    }

    /**
     * Spawns an Effekseer effect in the direction the entity is facing.
     *
     * @param level         The level to spawn in
     * @param effectPath    Effect path under kimetsucraft:
     * @param entity        The entity to spawn from
     * @param distance      Distance in front of entity
     * @param scale         Effect scale multiplier
     * @param matchRotation If true, effect rotates to match entity's look direction
     */
    public static void spawnInFront(Level level, String effectPath, Entity entity,
                                    float distance, float scale, boolean matchRotation) {
        if (!isAvailable()) return;
        if (level == null || entity == null) return;

        Vec3 look = entity.m_20154_();
        Vec3 pos = entity.m_146892_().m_82549_(look.m_82490_(distance));

        float rotX = matchRotation ? entity.m_146909_() : 0;
        float rotY = matchRotation ? entity.m_146908_() : 0;

        spawnAt(level, effectPath, pos, scale, rotX, rotY, 0);
    }

    /**
     * Spawns an effect at the entity's feet, facing the entity's yaw.
     */
    public static void spawnAtFeet(Level level, String effectPath, Entity entity, float scale) {
        if (!isAvailable()) return;
        if (level == null || entity == null) return;

        Vec3 pos = entity.m_20182_();
        spawnAt(level, effectPath, pos, scale, 0, entity.m_146908_(), 0);
    }

    // ==================== Line Trail ====================

    /**
     * Spawns an effect that travels along a direction from start. Each frame it follows
     * the caster's progress along the line, or moves at distance/travelTicks when the
     * caster is gone.
     */
    public static void spawnLineTrail(String effectPath, int casterId, Vec3 start, Vec3 direction,
                                       double distance, int travelTicks, float scale) {
        if (!isAvailable()) return;
        if (effectPath == null || effectPath.isEmpty()) return;

        ResourceLocation effectId = getEffectId(effectPath);
        try {
            AAAParticlesIntegration.spawnLineTrailClient(effectId, casterId, start, direction, distance, travelTicks, scale);
        } catch (Exception e) {
            LOGGER.error("[KimetsuCraft] Failed to spawn line trail {}: {}", effectPath, e.getMessage());
        }
    }

    // ==================== Query ====================

    /**
     * Checks if an Effekseer effect is loaded.
     *
     * @param effectPath Effect path under kimetsucraft:
     * @return true if the effect is loaded
     */
    public static boolean isEffectLoaded(String effectPath) {
        if (!isAvailable()) return false;

        try {
            ResourceLocation effectId = getEffectId(effectPath);
            return AAAParticlesIntegration.isEffectLoaded(effectId);
        } catch (Exception e) {
            return false;
        }
    }
}
