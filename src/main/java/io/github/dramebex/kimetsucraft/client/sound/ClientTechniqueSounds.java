/*
 * Plays technique sounds attached to entities on the client and tracks the playing instances in
 * ACTIVE, keyed by entity id, sound and source. Stopping a key or a whole entity records a
 * deadline STOP_SUPPRESSION_TICKS game ticks ahead, and until it passes playOnEntity ignores
 * requests for that key or entity, so a play that arrives just after a stop does not restart it.
 * Each public method first calls cleanupAll to drop instances the sound manager no longer reports
 * through m_120403_ and expired deadlines. A stop either fades TechniqueEntitySoundInstance
 * objects through fadeOut or stops them at once.
 */
package io.github.dramebex.kimetsucraft.client.sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
public final class ClientTechniqueSounds {
    /**
     * The deadline is inclusive: a stop at tick 100 blocks plays through tick 120, and cleanupAll
     * discards the entry at tick 121.
     */
    private static final int STOP_SUPPRESSION_TICKS = 20;

    /**
     * Values are lists because each play on the same key adds another overlapping instance.
     */
    private static final Map<Key, List<SoundInstance>> ACTIVE = new HashMap<>();
    private static final Map<Key, Long> SUPPRESSED_KEYS = new HashMap<>();
    /**
     * Set only by stopAllOnEntity, and checked before the per-key deadlines.
     */
    private static final Map<Integer, Long> SUPPRESSED_ENTITIES = new HashMap<>();

    private ClientTechniqueSounds() {}

    public static void playOnEntity(int entityId, ResourceLocation soundId, SoundSource source, float volume, float pitch, long seed, boolean looping) {
        if (soundId == null || source == null) return;

        Minecraft mc = Minecraft.m_91087_();
        // Playing needs a loaded level, because the target entity is looked up in it.
        if (mc == null || mc.f_91073_ == null) return;

        long now = gameTime(mc);
        cleanupAll(mc, now);

        Key key = new Key(entityId, soundId, source);
        if (isSuppressed(entityId, key, now)) return;

        Entity entity = mc.f_91073_.m_6815_(entityId);
        if (entity == null || entity.m_213877_()) return;

        SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
        if (soundEvent == null) return;

        SoundInstance instance = new TechniqueEntitySoundInstance(soundEvent, source, volume, pitch, entity, seed, looping);
        // The instance is recorded before it is handed to the sound manager, so a later stop can
        // reach it.
        ACTIVE.computeIfAbsent(key, ignored -> new ArrayList<>()).add(instance);
        mc.m_91106_().m_120367_(instance);
    }

    public static void stopOnEntity(int entityId, ResourceLocation soundId, SoundSource source) {
        stopOnEntity(entityId, soundId, source, 0);
    }

    public static void stopOnEntity(int entityId, ResourceLocation soundId, SoundSource source, int fadeTicks) {
        if (soundId == null || source == null) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;

        long now = gameTime(mc);
        cleanupAll(mc, now);

        Key key = new Key(entityId, soundId, source);
        // The deadline is recorded even if nothing is playing, so a play for this key in the next
        // 20 ticks is dropped.
        suppress(key, now);

        if (fadeTicks > 0) {
            fadeKey(key, fadeTicks, mc);
        } else {
            stopKey(key, mc);
        }
    }

    public static void stopAllOnEntity(int entityId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;

        long now = gameTime(mc);
        cleanupAll(mc, now);
        SUPPRESSED_ENTITIES.put(entityId, now + STOP_SUPPRESSION_TICKS);

        // Keys are collected first because stopKey removes from ACTIVE, and doing that while
        // iterating its keySet would throw ConcurrentModificationException.
        List<Key> keys = new ArrayList<>();
        for (Key key : ACTIVE.keySet()) {
            if (key.entityId() == entityId) keys.add(key);
        }

        for (Key key : keys) {
            stopKey(key, mc);
        }
    }

    private static boolean isSuppressed(int entityId, Key key, long now) {
        Long entityUntil = SUPPRESSED_ENTITIES.get(entityId);
        if (entityUntil != null && entityUntil >= now) return true;

        Long keyUntil = SUPPRESSED_KEYS.get(key);
        return keyUntil != null && keyUntil >= now;
    }

    private static void suppress(Key key, long now) {
        SUPPRESSED_KEYS.put(key, now + STOP_SUPPRESSION_TICKS);
    }

    private static long gameTime(Minecraft mc) {
        // Without a level the time is 0, so a deadline set then expires after tick 20 of the next
        // level's clock.
        return mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
    }

    private static void cleanupAll(Minecraft mc, long now) {
        Iterator<Map.Entry<Key, List<SoundInstance>>> activeIt = ACTIVE.entrySet().iterator();
        while (activeIt.hasNext()) {
            Map.Entry<Key, List<SoundInstance>> entry = activeIt.next();
            List<SoundInstance> instances = entry.getValue();
            // Entries whose lists become empty are removed, so ACTIVE holds only keys with live
            // instances.
            instances.removeIf(instance -> !mc.m_91106_().m_120403_(instance));
            if (instances.isEmpty()) activeIt.remove();
        }

        SUPPRESSED_KEYS.entrySet().removeIf(e -> e.getValue() < now);
        SUPPRESSED_ENTITIES.entrySet().removeIf(e -> e.getValue() < now);
    }

    private static void stopKey(Key key, Minecraft mc) {
        List<SoundInstance> instances = ACTIVE.remove(key);
        if (instances == null) return;

        for (SoundInstance instance : instances) {
            mc.m_91106_().m_120399_(instance);
        }
    }

    private static void fadeKey(Key key, int fadeTicks, Minecraft mc) {
        List<SoundInstance> instances = ACTIVE.get(key);
        if (instances == null) return;

        // Fading instances stay in the list until the sound manager reports them inactive. Any
        // other kind of instance is stopped and removed immediately.
        Iterator<SoundInstance> it = instances.iterator();
        while (it.hasNext()) {
            SoundInstance instance = it.next();
            if (!mc.m_91106_().m_120403_(instance)) {
                it.remove();
                continue;
            }

            if (instance instanceof TechniqueEntitySoundInstance techniqueSound) {
                techniqueSound.fadeOut(fadeTicks);
            } else {
                mc.m_91106_().m_120399_(instance);
                it.remove();
            }
        }

        // The key is dropped only when every instance has already ended or was stopped here.
        if (instances.isEmpty()) ACTIVE.remove(key);
    }

    private record Key(int entityId, ResourceLocation soundId, SoundSource source) {}
}
