/*
 * Plays a dragon-run emitter that follows a caster and turns with the caster's yaw until
 * lockDirection fixes its heading. Each frame, the callback looks the caster up by id in the
 * client level. ACTIVE holds one ActiveDragon per caster id; start replaces any previous one, and
 * stop and reset end emitters. If the effect is not loaded, a warning is logged and nothing is
 * played.
 */
package io.github.dramebex.kimetsucraft.client.vfx;

import com.mojang.logging.LogUtils;

import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.HashMap;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class HonoikazuchiDragonVfx {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<Integer, ActiveDragon> ACTIVE = new HashMap<>();

    /**
     * Mutable holder shared by the pre-draw callback and lockDirection, so once directionLocked is
     * set, the callback sees it on later frames.
     */
    private static final class ActiveDragon {
        private final ParticleEmitter emitter;
        private boolean directionLocked;

        private ActiveDragon(ParticleEmitter emitter) {
            this.emitter = emitter;
        }
    }

    private HonoikazuchiDragonVfx() {}

    public static void start(int casterId, Vec3 origin, float yawDegrees, ThunderVariant variant) {
        stop(casterId);

        var path = EffekseerEffects.Thunder.path(
                EffekseerEffects.Thunder.HONOIKAZUCHI_DRAGON_RUN, variant);
        var definition = EffectRegistry.get(AAAParticlesManager.getEffectId(path));
        if (definition == null) {
            LOGGER.warn("[KimetsuCraft] Honoikazuchi's escort effect {} is not loaded", path);
            return;
        }
        var active = new ActiveDragon(definition.play());
        var emitter = active.emitter;
        emitter.setPosition((float) origin.f_82479_, (float) origin.f_82480_, (float) origin.f_82481_);
        // The yaw in degrees is negated and converted to radians for the emitter's y rotation; for
        // example, 90 degrees becomes about -1.571.
        emitter.setRotation(0, (float) Math.toRadians(-yawDegrees), 0);
        // Follows the caster each frame; yaw keeps tracking until the direction is locked.
        emitter.addPreDrawCallback((em, partialTicks) -> {
            var level = Minecraft.m_91087_().f_91073_;
            var caster = level == null ? null : level.m_6815_(casterId);
            // If the caster cannot be found, the emitter is left where it was last drawn and keeps
            // playing; it is not stopped here.
            if (caster == null) {
                return;
            }
            var position = caster.m_20318_(partialTicks);
            em.setPosition((float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_);
            if (!active.directionLocked) {
                // Interpolates between the previous-tick yaw and the current yaw by partialTicks.
                float yaw = Mth.m_14189_(
                        partialTicks, caster.f_19859_, caster.m_146908_());
                em.setRotation(0, (float) Math.toRadians(-yaw), 0);
            }
        });
        ACTIVE.put(casterId, active);
    }

    /**
     * Does nothing when no dragon is active for the caster. Otherwise, later frames still move the
     * emitter but no longer rotate it.
     */
    public static void lockDirection(int casterId, float yawDegrees) {
        var active = ACTIVE.get(casterId);
        if (active == null) {
            return;
        }
        active.directionLocked = true;
        active.emitter.setRotation(0, (float) Math.toRadians(-yawDegrees), 0);
    }

    public static void stop(int casterId) {
        var active = ACTIVE.remove(casterId);
        if (active != null) {
            active.emitter.stop();
        }
    }

    public static void reset() {
        ACTIVE.values().forEach(active -> active.emitter.stop());
        ACTIVE.clear();
    }
}
