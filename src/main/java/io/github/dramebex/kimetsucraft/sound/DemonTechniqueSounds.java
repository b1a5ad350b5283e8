/*
 * Plays the sounds that go with the start of a demon technique's animation, and only on the
 * server. A caller can ask hasAnimationStartSound first and then call playAtAnimationStart. Pitch
 * comes from the demon's variant. Two techniques defer their sound through ServerScheduler, while
 * the others play at once, mostly through TechniqueSoundDispatcher packets.
 */
package io.github.dramebex.kimetsucraft.sound;

import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

public final class DemonTechniqueSounds {

    private static final int PREDATOR_LEAP_SOUND_DELAY_TICKS = 12;
    private static final int BLOOD_SLASH_CLAP_DELAY_TICKS = 26;
    private static final float PREDATOR_LEAP_VOLUME = 1.3F;
    private static final float FRENZIED_CLAWS_VOLUME = 1.2F;
    private static final float BLOOD_AREA_VOLUME = 1.6F;
    private static final float BLOOD_SLASH_CLAP_VOLUME = 1.2F;

    private DemonTechniqueSounds() {
    }

    /**
     * Must list exactly the techniques that the switch in playAtAnimationStart handles; a null id
     * or any other technique gives false.
     */
    public static boolean hasAnimationStartSound(TechniqueId techniqueId) {
        return techniqueId == TechniqueId.DEMON_PREDATOR_LEAP
                || techniqueId == TechniqueId.DEMON_FRENZIED_CLAWS
                || techniqueId == TechniqueId.DEMON_BLOOD_AREA
                || techniqueId == TechniqueId.DEMON_BLOOD_SLASH;
    }

    public static void playAtAnimationStart(LivingEntity caster, TechniqueId techniqueId) {
        // Returns early when the caster's level is not a ServerLevel, and on a null id, which
        // would otherwise throw when the enum switch runs.
        if (!(caster.m_9236_() instanceof ServerLevel level) || techniqueId == null) {
            return;
        }

        // Computed once here and captured by the delayed lambdas, so the variant at cast time
        // decides the pitch even when the sound plays later.
        float pitch = pitchFor(caster);
        switch (techniqueId) {
            case DEMON_PREDATOR_LEAP -> ServerScheduler.schedule(PREDATOR_LEAP_SOUND_DELAY_TICKS, () -> {
                // Checked when the scheduled task runs, not when it is queued, so a caster that
                // fails caster.m_6084_() during the delay makes no sound.
                if (caster.m_6084_()) {
                    TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.DEMON_PREDATOR_LEAP,
                            SoundSource.HOSTILE, PREDATOR_LEAP_VOLUME, pitch);
                }
            });
            case DEMON_FRENZIED_CLAWS -> TechniqueSoundDispatcher.playOnEntity(level, caster,
                    ModSounds.DEMON_FRENZIED_CLAWS, SoundSource.HOSTILE, FRENZIED_CLAWS_VOLUME, pitch);
            // Unlike the other cases, this goes straight to the level call with a null first
            // argument instead of through the dispatcher, and it calls
            // ModSounds.DEMON_BLOOD_AREA.get(), so it needs the sound already registered.
            case DEMON_BLOOD_AREA -> level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                    ModSounds.DEMON_BLOOD_AREA.get(), SoundSource.HOSTILE, BLOOD_AREA_VOLUME, pitch);
            case DEMON_BLOOD_SLASH -> ServerScheduler.schedule(BLOOD_SLASH_CLAP_DELAY_TICKS, () -> {
                if (caster.m_6084_()) {
                    TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.DEMON_BLOOD_SLASH_CLAP,
                            SoundSource.HOSTILE, BLOOD_SLASH_CLAP_VOLUME, pitch);
                }
            });
            default -> {
            }
        }
    }

    // Pitch varies by demon variant: variant 0 sounds higher, variant 2 lower.
    private static float pitchFor(LivingEntity caster) {
        // Non-demon casters, and demons of any variant other than 0 or 2, keep the neutral pitch
        // 1.0F.
        if (!(caster instanceof BaseDemonEntity demon)) {
            return 1.0F;
        }
        return switch (demon.getVariant()) {
            case 0 -> 1.08F;
            case 2 -> 0.90F;
            default -> 1.0F;
        };
    }
}
