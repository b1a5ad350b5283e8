/*
 * Plays a zigzag thunder emitter that follows one entity on the client and spawns a spark-trail
 * effect at its position once per game tick. start registers the emitter in ACTIVE under the
 * entity id and attaches a pre-draw callback. That callback repositions the emitter every frame.
 * It ends the emitter when the entity is gone, leaves the client level, is no longer alive, is
 * removed, no longer has an active distant-thunder travel state, or has been followed for
 * MAX_LIFETIME_TICKS. stop and reset end emitters from outside, and the callback ends its own
 * emitter through stopIfCurrent.
 */
package io.github.dramebex.kimetsucraft.client.vfx;

import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.system.thunder.DistantThunderTravelState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class DistantThunderVfx {
    /**
     * Counted in game time from the first callback run. With a start time of 1000, the emitter is
     * stopped once game time reaches 1200.
     */
    private static final int MAX_LIFETIME_TICKS = 200;
    private static final float CORE_SCALE = 1.45F;
    /**
     * Keyed by entity id, with at most one emitter per entity, because start always stops the old
     * entry before adding a new one.
     */
    private static final Map<Integer, ParticleEmitter> ACTIVE = new HashMap<>();

    private DistantThunderVfx() {}

    public static void start(Entity entity) {
        // Clears any emitter already playing for this entity, so two zigzags never follow it at
        // once.
        stop(entity.m_19879_());
        var variant = ThunderVariant.of(entity);
        var definition = EffectRegistry.get(AAAParticlesManager.getEffectId(
                EffekseerEffects.Thunder.path(EffekseerEffects.Thunder.DISTANT_THUNDER_ZIGZAG, variant)));
        if (definition == null) {
            return;
        }

        var emitter = definition.play();
        emitter.setScale(CORE_SCALE, CORE_SCALE, CORE_SCALE);

        var entityReference = new WeakReference<Entity>(entity);
        // One-element arrays let the callback lambda update these values; Long.MIN_VALUE marks a
        // value not yet set.
        var startTime = new long[] {Long.MIN_VALUE};
        var lastTrailGameTime = new long[] {Long.MIN_VALUE};
        ParticleEmitter.PreDrawCallback updater = (activeEmitter, partialTicks) -> {
            var followed = entityReference.get();
            var minecraft = Minecraft.m_91087_();
            if (followed == null || minecraft.f_91073_ == null
                    || followed.m_9236_() != minecraft.f_91073_
                    || !followed.m_6084_() || followed.m_213877_()
                    || !DistantThunderTravelState.isActive(followed)) {
                stopIfCurrent(entity.m_19879_(), activeEmitter);
                return;
            }
            if (startTime[0] == Long.MIN_VALUE) {
                startTime[0] = minecraft.f_91073_.m_46467_();
            } else if (minecraft.f_91073_.m_46467_() - startTime[0] >= MAX_LIFETIME_TICKS) {
                stopIfCurrent(entity.m_19879_(), activeEmitter);
                return;
            }

            // The emitter is hidden rather than stopped when the followed entity is the local
            // player seen through its own first-person camera, so it shows again if the view
            // changes.
            activeEmitter.setVisibility(!isLocalFirstPersonView(followed, minecraft));
            // Interpolates between the previous-tick and current position by partialTicks, so the
            // emitter moves smoothly between ticks.
            var x = (float) Mth.m_14139_(partialTicks, followed.f_19790_, followed.m_20185_());
            var y = (float) Mth.m_14139_(partialTicks, followed.f_19791_, followed.m_20186_());
            var z = (float) Mth.m_14139_(partialTicks, followed.f_19792_, followed.m_20189_());
            activeEmitter.setPosition(x, y, z);
            var gameTime = minecraft.f_91073_.m_46467_();
            // The callback runs once per drawn frame, but a trail burst is spawned only when game
            // time has advanced, giving one burst per tick at any frame rate.
            if (gameTime != lastTrailGameTime[0]) {
                lastTrailGameTime[0] = gameTime;
                spawnTrailBurst(x, y, z, variant);
            }
        };
        emitter.addPreDrawCallback(updater);
        ACTIVE.put(entity.m_19879_(), emitter);
        // Runs the checks and positioning once right away with partialTicks 0, which records the
        // start time and places the emitter at the entity. If a check already fails here, the
        // entry just added is removed again.
        updater.accept(emitter, 0F);
    }

    private static boolean isLocalFirstPersonView(Entity followed, Minecraft minecraft) {
        return followed == minecraft.f_91074_
                && minecraft.m_91288_() == followed
                && minecraft.f_91066_.m_92176_().m_90612_();
    }

    private static void spawnTrailBurst(float x, float y, float z, ThunderVariant variant) {
        var definition = EffectRegistry.get(AAAParticlesManager.getEffectId(
                EffekseerEffects.Thunder.path(EffekseerEffects.Thunder.DISTANT_THUNDER_ZIGZAG_TRAIL_SPARKS, variant)));
        if (definition == null) {
            return;
        }
        // The burst emitter is not tracked in ACTIVE, so stop and reset do not end it.
        definition.play().setPosition(x, y, z);
    }

    public static void stop(int entityId) {
        var emitter = ACTIVE.remove(entityId);
        if (emitter != null) {
            emitter.stop();
        }
    }

    public static void reset() {
        ACTIVE.values().forEach(ParticleEmitter::stop);
        ACTIVE.clear();
    }

    private static void stopIfCurrent(int entityId, ParticleEmitter emitter) {
        // Removes the entry only if this exact emitter is still mapped, so a callback from an
        // emitter replaced by a newer start cannot stop the newer one.
        if (ACTIVE.remove(entityId, emitter)) {
            emitter.stop();
        }
    }
}
