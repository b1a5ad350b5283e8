/*
 * Client-side bridge that turns effect requests into AAA Particles emitters. Level and entity
 * effects go through AAALevel.addParticle with a 128-block sync distance, taking rotation in
 * degrees (yaw negated) and up to four optional dynamic parameters; spawn errors are logged and
 * swallowed. The Thunderclap screen effect and the line trail play an emitter directly and attach
 * a pre-draw callback that runs each frame: the first swaps in a fixed-FOV projection or stops the
 * emitter, the second moves the emitter along a line. isEffectLoaded answers false on any
 * non-client distribution.
 */
package io.github.dramebex.kimetsucraft.client.vfx;

import com.mojang.blaze3d.platform.Window;

import io.github.dramebex.kimetsucraft.client.ClientHudConfig;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.api.common.AAALevel;
import mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runtime bridge to AAA Particles / Effekseer.
 */
final class AAAParticlesIntegration {

    private static final Logger LOGGER = LoggerFactory.getLogger(AAAParticlesIntegration.class);

    /** Max distance to sync particles to clients */
    private static final double EFFECT_SYNC_DISTANCE_BLOCKS = 128.0;

    /** Fixed FOV used for Thunderclap's centered screen effect. */
    private static final float THUNDERCLAP_REFERENCE_FOV_DEGREES = 60.0f;
    /**
     * Near and far clip planes for the fixed Thunderclap projection; only geometry between 0.05
     * and 1000 units from the camera is kept.
     */
    private static final float THUNDERCLAP_PROJECTION_NEAR = 0.05f;
    private static final float THUNDERCLAP_PROJECTION_FAR = 1000.0f;

    private AAAParticlesIntegration() {
    }

    /**
     * Only writes a log line; no state is set here.
     */
    static void init() {
        LOGGER.info("[KimetsuCraft] AAA Particles integration initialized");
    }

    /**
     * Plays Thunderclap thrust on the local first-person screen. The effect is
     * stopped as soon as screen effects are no longer allowed.
     */
    static void playThunderclapScreenEffect(ResourceLocation effectId) {
        Minecraft mc = Minecraft.m_91087_();

        // Checked before looking up the effect, so nothing plays when there is no level or player,
        // the options check fails, or overlay effects are turned off.
        if (!isThunderclapScreenEffectAllowed()) return;

        EffectDefinition definition = EffectRegistry.get(effectId);
        // An effect missing from the registry yields a warning and no emitter rather than an
        // exception.
        if (definition == null) {
            LOGGER.warn("[KimetsuCraft] Thunderclap screen effect {} is not loaded", effectId);
            return;
        }

        ParticleEmitter emitter = definition.play();
        // The callback runs before each draw, so turning overlays off mid-effect stops the emitter
        // on the next frame; otherwise the projection is rewritten every frame, picking up window
        // resizes.
        emitter.addPreDrawCallback((e, partialTicks) -> {
            if (!isThunderclapScreenEffectAllowed()) {
                e.stop();
                return;
            }
            applyThunderclapReferenceProjection(definition, e);
        });
    }

    private static void applyThunderclapReferenceProjection(EffectDefinition definition, ParticleEmitter emitter) {
        Window window = Minecraft.m_91087_().m_91268_();
        // Width over height, with height floored at 1 so a zero-height window cannot divide by
        // zero; 1920 by 1080 gives about 1.778.
        float aspectRatio = (float) window.m_85441_() / (float) Math.max(1, window.m_85442_());

        // Use a fixed FOV for this screen overlay instead of the player's FOV.
        float[] projection = new float[16];
        // The matrix is transposed before being copied out, so the 16 floats hold the transpose of
        // JOML's column-major layout.
        new Matrix4f()
                .setPerspective((float) Math.toRadians(THUNDERCLAP_REFERENCE_FOV_DEGREES),
                        aspectRatio, THUNDERCLAP_PROJECTION_NEAR, THUNDERCLAP_PROJECTION_FAR)
                .transpose()
                .get(projection);
        // The projection is set on the manager for this emitter's type, not on the emitter itself.
        definition.getManager(emitter.type).setProjectionMatrix(projection);
    }

    /**
     * All four conditions must hold; the callback above re-evaluates them every frame.
     */
    private static boolean isThunderclapScreenEffectAllowed() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91074_ != null
                && mc.f_91066_.m_92176_().m_90612_()
                && ClientHudConfig.areOverlayEffectsEnabled();
    }

    /**
     * Spawns an Effekseer effect at a position with rotation.
     * Used for visual effects that don't move with an entity.
     *
     * @param level The level to spawn in
     * @param effectId The effect ID
     * @param pos Position to spawn at
     * @param scale Effect scale multiplier
     * @param rotXDeg Rotation in degrees around X axis (tilt)
     * @param rotYDeg Rotation in degrees around Y axis (yaw - facing direction)
     * @param rotZDeg Rotation in degrees around Z axis (roll)
     */
    static void spawnEffectLevel(Level level, ResourceLocation effectId, Vec3 pos,
                                          float scale, float rotXDeg, float rotYDeg, float rotZDeg) {
        // A null level is a silent no-op.
        if (level == null) return;

        try {
            ParticleEmitterInfo baseInfo = new ParticleEmitterInfo(effectId);

            // Convert degrees to radians
            float rotXRad = (float) Math.toRadians(rotXDeg);
            // Yaw is negated for the emitter's rotation.
            float rotYRad = (float) Math.toRadians(-rotYDeg);
            float rotZRad = (float) Math.toRadians(rotZDeg);

            ParticleEmitterInfo emitterInfo = baseInfo.clone()
                    .position(pos)
                    .scale(scale)
                    .rotation(rotXRad, rotYRad, rotZRad);

            // Players within 128 blocks of the position receive the effect.
            AAALevel.addParticle(level, EFFECT_SYNC_DISTANCE_BLOCKS, emitterInfo);
            LOGGER.debug("[KimetsuCraft] Spawned effect {} at {} with rotation ({}, {}, {}) deg",
                    effectId, pos, rotXDeg, rotYDeg, rotZDeg);

        } catch (Exception e) {
            // Any exception during building or sending is logged with its stack trace and not
            // rethrown, so the calling ability keeps running.
            LOGGER.error("[KimetsuCraft] Error spawning effect {}: {}", effectId, e.getMessage(), e);
        }
    }

    /**
     * Spawns an Effekseer effect bound to an entity.
     *
     * @param level The level to spawn in
     * @param effectId The effect ID
     * @param entity The entity to bind the effect to
     * @param offset Position offset from entity (in entity-local space if useHeadSpace=true)
     * @param scale Effect scale multiplier
     * @param useHeadSpace If true, offset is interpreted in entity's head coordinate space
     */
    static void spawnOnEntityLevel(Level level, ResourceLocation effectId, Entity entity,
                                            Vec3 offset, float scale, boolean useHeadSpace) {
        // Passing null means no dynamic parameter is set on the emitter.
        spawnOnEntityLevelWithParams(level, effectId, entity, offset, scale, useHeadSpace, null);
    }

    static void spawnOnEntityLevelWithParams(Level level, ResourceLocation effectId, Entity entity,
                                            Vec3 offset, float scale, boolean useHeadSpace, Float[] dynamicParams) {
        if (level == null || entity == null) return;

        try {
            ParticleEmitterInfo baseInfo = new ParticleEmitterInfo(effectId);

            ParticleEmitterInfo emitterInfo = baseInfo.clone()
                    .scale(scale)
                    .bindOnEntity(entity)
                    .entitySpaceRelativePosition(offset);

            if (useHeadSpace) {
                // Switches the offset from entity space to the entity's head space.
                emitterInfo.useEntityHeadSpace();
            }

            if (dynamicParams != null) {
                // Only slots 0 to 3 are forwarded and null entries are skipped; for {1f, null,
                // 2.5f, 3f, 9f} slots 0, 2 and 3 are set and 9f is ignored.
                for (int i = 0; i < Math.min(dynamicParams.length, 4); i++) {
                    if (dynamicParams[i] != null) {
                        emitterInfo.parameter(i, dynamicParams[i]);
                    }
                }
            }

            AAALevel.addParticle(level, EFFECT_SYNC_DISTANCE_BLOCKS, emitterInfo);
            // The logged count is the array length, which can exceed the number of parameters
            // actually applied.
            LOGGER.debug("[KimetsuCraft] Spawned effect {} on entity {} with {} dynamic params",
                    effectId, entity.m_19879_(), dynamicParams != null ? dynamicParams.length : 0);

        } catch (Exception e) {
            LOGGER.error("[KimetsuCraft] Error spawning effect on entity {}: {}", effectId, e.getMessage(), e);
        }
    }

    /**
     * Same as spawnEffectLevel, plus the dynamic parameters handled as in the entity variant.
     */
    static void spawnEffectLevelWithParams(Level level, ResourceLocation effectId, Vec3 pos,
                                            float scale, float rotXDeg, float rotYDeg, float rotZDeg,
                                            Float[] dynamicParams) {
        if (level == null) return;

        try {
            ParticleEmitterInfo baseInfo = new ParticleEmitterInfo(effectId);

            float rotXRad = (float) Math.toRadians(rotXDeg);
            float rotYRad = (float) Math.toRadians(-rotYDeg);
            float rotZRad = (float) Math.toRadians(rotZDeg);

            ParticleEmitterInfo emitterInfo = baseInfo.clone()
                    .position(pos)
                    .scale(scale)
                    .rotation(rotXRad, rotYRad, rotZRad);

            if (dynamicParams != null) {
                for (int i = 0; i < Math.min(dynamicParams.length, 4); i++) {
                    if (dynamicParams[i] != null) {
                        emitterInfo.parameter(i, dynamicParams[i]);
                    }
                }
            }

            AAALevel.addParticle(level, EFFECT_SYNC_DISTANCE_BLOCKS, emitterInfo);
            LOGGER.debug("[KimetsuCraft] Spawned effect {} at {} with {} dynamic params",
                    effectId, pos, dynamicParams != null ? dynamicParams.length : 0);

        } catch (Exception e) {
            LOGGER.error("[KimetsuCraft] Error spawning effect {}: {}", effectId, e.getMessage(), e);
        }
    }

    // ==================== Line Trail ====================

    static void spawnLineTrailClient(ResourceLocation effectId, int casterId, Vec3 start,
                                      Vec3 direction, double distance, int travelTicks, float scale) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;

        EffectDefinition definition = EffectRegistry.get(effectId);
        if (definition == null) {
            LOGGER.warn("[KimetsuCraft] Effect {} not found for line trail", effectId);
            return;
        }

        // A direction with squared length below 1e-8 becomes the zero vector, giving zero pitch
        // and yaw and a trail that stays at start; anything else is normalized.
        Vec3 dir = direction.m_82556_() < 1.0e-8 ? Vec3.f_82478_ : direction.m_82541_();
        // The y component is clamped to [-1, 1] so rounding cannot push asin to NaN; a straight-up
        // direction gives pitch -π/2.
        float pitchRad = (float) -Math.asin(Math.max(-1.0, Math.min(1.0, dir.f_82480_)));
        // Yaw from the horizontal components: (0,0,1) gives 0, (1,0,0) gives -π/2, which the
        // negation below turns into +π/2.
        float yawRad = (float) Math.atan2(-dir.f_82479_, dir.f_82481_);

        ParticleEmitter emitter = definition.play();
        emitter.setRotation(pitchRad, -yawRad, 0.0f);
        emitter.setScale(scale, scale, scale);
        emitter.setPosition((float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_);

        // Game time at spawn, the reference for the timed fallback when the caster cannot be
        // found.
        long startTime = mc.f_91073_.m_46467_();
        // Floored at 1 so a zero or negative travel time cannot divide by zero.
        int safeTravelTicks = Math.max(1, travelTicks);
        // Furthest distance reached so far; the trail never moves backwards
        double[] maxTravelled = new double[]{ 0.0 };
        emitter.addPreDrawCallback((em, partialTicks) -> {
            Minecraft mcNow = Minecraft.m_91087_();
            if (mcNow.f_91073_ == null) return;

            double travelled;
            Entity caster = mcNow.f_91073_.m_6815_(casterId);
            // While the caster is present and passes the removal check, progress is its
            // interpolated render position projected onto the direction, e.g. a caster 3 blocks
            // along dir gives 3.
            if (caster != null && !caster.m_213877_()) {
                Vec3 renderPos = caster.m_20318_(partialTicks);
                travelled = renderPos.m_82546_(start).m_82526_(dir);
            } else {
                // Without a caster, progress is linear in time: distance 10, travelTicks 20 and
                // 5.5 elapsed ticks give 2.75.
                double elapsed = mcNow.f_91073_.m_46467_() - startTime + partialTicks;
                travelled = distance * elapsed / safeTravelTicks;
            }
            // Clamped to at most distance and at least the previous frame's value; with distance
            // 10, a raw 12 becomes 10 and a caster stepping back keeps the old position.
            travelled = Math.max(maxTravelled[0], Math.min(distance, travelled));
            maxTravelled[0] = travelled;

            em.setPosition(
                    (float)(start.f_82479_ + dir.f_82479_ * travelled),
                    (float)(start.f_82480_ + dir.f_82480_ * travelled),
                    (float)(start.f_82481_ + dir.f_82481_ * travelled)
            );
        });
    }

    static boolean isEffectLoaded(ResourceLocation effectId) {
        // On a dedicated server this returns false before the client helper is touched.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return false;
        }

        // Any exception from the lookup is reported as not loaded rather than propagated.
        try {
            return AAAParticlesClientHelper.isEffectLoaded(effectId);
        } catch (Exception e) {
            return false;
        }
    }
}
