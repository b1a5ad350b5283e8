/*
 * Sends entity-bound technique sound commands from the server to clients as packets on
 * KCNetwork.CHANNEL. Public overloads take a RegistryObject, a SoundEvent or a ResourceLocation,
 * reduce it to a ResourceLocation id and funnel into two private methods. One builds an
 * S2C_PlayTechniqueSound with a looping flag, the other an S2C_StopTechniqueSound with a fade
 * length. Every packet, the stop-all one included, goes to the clients tracking the entity and to
 * the entity itself when it is a player.
 */
package io.github.dramebex.kimetsucraft.sound;

import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_PlayTechniqueSound;
import io.github.dramebex.kimetsucraft.network.S2C_StopAllTechniqueSounds;
import io.github.dramebex.kimetsucraft.network.S2C_StopTechniqueSound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;

public final class TechniqueSoundDispatcher {

    private TechniqueSoundDispatcher() {
    }

    /**
     * Uses getId() rather than get(), so a handle can be played without resolving its SoundEvent;
     * the private method repeats the null checks and adds one for source.
     */
    public static void playOnEntity(
            ServerLevel level,
            Entity entity,
            RegistryObject<SoundEvent> sound,
            SoundSource source,
            float volume,
            float pitch
    ) {
        if (level == null || entity == null || sound == null) {
            return;
        }
        playOnEntity(level, entity, sound.getId(), source, volume, pitch);
    }

    public static void playOnEntity(
            ServerLevel level,
            Entity entity,
            SoundEvent sound,
            SoundSource source,
            float volume,
            float pitch
    ) {
        if (level == null || entity == null || sound == null) {
            return;
        }
        // The SoundEvent is reduced to the ResourceLocation from sound.m_11660_(), so only that id
        // travels in the packet.
        playOnEntity(level, entity, sound.m_11660_(), source, volume, pitch);
    }

    public static void playOnEntity(
            ServerLevel level,
            Entity entity,
            ResourceLocation soundId,
            SoundSource source,
            float volume,
            float pitch
    ) {
        // Has no null checks of its own; the private method below drops the call if any argument,
        // source included, is null.
        playOnEntity(level, entity, soundId, source, volume, pitch, false);
    }

    /**
     * Identical to the matching playOnEntity overloads except that the packet's looping flag is
     * true.
     */
    public static void playLoopingOnEntity(
            ServerLevel level,
            Entity entity,
            RegistryObject<SoundEvent> sound,
            SoundSource source,
            float volume,
            float pitch
    ) {
        if (level == null || entity == null || sound == null) {
            return;
        }
        playOnEntity(level, entity, sound.getId(), source, volume, pitch, true);
    }

    public static void playLoopingOnEntity(
            ServerLevel level,
            Entity entity,
            SoundEvent sound,
            SoundSource source,
            float volume,
            float pitch
    ) {
        if (level == null || entity == null || sound == null) {
            return;
        }
        playOnEntity(level, entity, sound.m_11660_(), source, volume, pitch, true);
    }

    public static void playLoopingOnEntity(
            ServerLevel level,
            Entity entity,
            ResourceLocation soundId,
            SoundSource source,
            float volume,
            float pitch
    ) {
        playOnEntity(level, entity, soundId, source, volume, pitch, true);
    }

    private static void playOnEntity(
            ServerLevel level,
            Entity entity,
            ResourceLocation soundId,
            SoundSource source,
            float volume,
            float pitch,
            boolean looping
    ) {
        if (level == null || entity == null || soundId == null || source == null) {
            return;
        }

        // One seed is drawn from the level per call and sent in the single packet, so every
        // recipient receives the same value; apart from the null check, this is the only use of
        // level.
        long seed = level.f_46441_.m_188505_();
        S2C_PlayTechniqueSound msg = new S2C_PlayTechniqueSound(
                entity.m_19879_(),
                soundId,
                source,
                volume,
                pitch,
                seed,
                looping
        );
        // TRACKING_ENTITY_AND_SELF receives the entity through a supplier; clients that are not
        // tracking the entity get nothing.
        KCNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                msg
        );
    }

    /**
     * Stops by passing a fade of 0 to the private method, the same path fadeOutOnEntity takes with
     * a length the caller chooses.
     */
    public static void stopOnEntity(
            ServerLevel level,
            Entity entity,
            RegistryObject<SoundEvent> sound,
            SoundSource source
    ) {
        if (level == null || entity == null || sound == null) {
            return;
        }
        stopOnEntity(level, entity, sound.getId(), source, 0);
    }

    public static void stopOnEntity(
            ServerLevel level,
            Entity entity,
            SoundEvent sound,
            SoundSource source
    ) {
        if (level == null || entity == null || sound == null) {
            return;
        }
        stopOnEntity(level, entity, sound.m_11660_(), source, 0);
    }

    public static void stopOnEntity(
            ServerLevel level,
            Entity entity,
            ResourceLocation soundId,
            SoundSource source
    ) {
        stopOnEntity(level, entity, soundId, source, 0);
    }

    /**
     * fadeTicks is clamped below at 0 in the private method, so a negative value such as -5
     * becomes a fade of 0, the same as stopOnEntity.
     */
    public static void fadeOutOnEntity(
            ServerLevel level,
            Entity entity,
            RegistryObject<SoundEvent> sound,
            SoundSource source,
            int fadeTicks
    ) {
        if (level == null || entity == null || sound == null) {
            return;
        }
        stopOnEntity(level, entity, sound.getId(), source, fadeTicks);
    }

    public static void fadeOutOnEntity(
            ServerLevel level,
            Entity entity,
            SoundEvent sound,
            SoundSource source,
            int fadeTicks
    ) {
        if (level == null || entity == null || sound == null) {
            return;
        }
        stopOnEntity(level, entity, sound.m_11660_(), source, fadeTicks);
    }

    public static void fadeOutOnEntity(
            ServerLevel level,
            Entity entity,
            ResourceLocation soundId,
            SoundSource source,
            int fadeTicks
    ) {
        stopOnEntity(level, entity, soundId, source, fadeTicks);
    }

    private static void stopOnEntity(
            ServerLevel level,
            Entity entity,
            ResourceLocation soundId,
            SoundSource source,
            int fadeTicks
    ) {
        // level is only null-checked here and is otherwise unused; the stop packet names the sound
        // by entity, id and source together.
        if (level == null || entity == null || soundId == null || source == null) {
            return;
        }
        S2C_StopTechniqueSound msg = new S2C_StopTechniqueSound(
                entity.m_19879_(),
                soundId,
                source,
                Math.max(0, fadeTicks)
        );
        KCNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                msg
        );
    }

    /**
     * Unlike the targeted stop, this packet carries only entity.m_19879_(), with no sound id,
     * source or fade length.
     */
    public static void stopAllOnEntity(ServerLevel level, Entity entity) {
        if (level == null || entity == null) {
            return;
        }
        S2C_StopAllTechniqueSounds msg = new S2C_StopAllTechniqueSounds(entity.m_19879_());
        KCNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                msg
        );
    }
}
