/*
 * A looping or one-shot tickable sound that follows an entity, created with a RandomSource seeded
 * from the given seed. Each tick it copies the entity's position into its coordinates and stops
 * itself once the entity is removed or is no longer in the client's current level. After fadeOut
 * it lowers the volume linearly from the starting volume to zero.
 */
package io.github.dramebex.kimetsucraft.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class TechniqueEntitySoundInstance extends AbstractTickableSoundInstance {
    private final Entity entity;
    private final float baseVolume;

    /**
     * -1 means no fade is in progress, and the value stays negative until fadeOut runs.
     */
    private int fadeTicksRemaining = -1;
    private int fadeTicksTotal = 0;

    TechniqueEntitySoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, Entity entity, long seed, boolean looping) {
        super(sound, source, RandomSource.m_216335_(seed));
        this.f_119573_ = volume;
        this.baseVolume = volume;
        this.f_119574_ = pitch;
        this.entity = entity;
        this.f_119578_ = looping;
        this.f_119579_ = 0;
        // Starting at the entity's position keeps the first tick from playing the sound anywhere
        // else.
        this.f_119575_ = entity.m_20185_();
        this.f_119576_ = entity.m_20186_();
        this.f_119577_ = entity.m_20189_();
    }

    void fadeOut(int fadeTicks) {
        // A zero or negative length stops the sound at once. Otherwise the fade restarts from
        // baseVolume, even if a fade is already running.
        if (fadeTicks <= 0) {
            m_119609_();
            return;
        }
        this.fadeTicksTotal = fadeTicks;
        this.fadeTicksRemaining = fadeTicks;
    }

    @Override
    public boolean m_7767_() {
        return !entity.m_20067_() && !entity.m_213877_();
    }

    @Override
    public void m_7788_() {
        Minecraft mc = Minecraft.m_91087_();
        if (entity.m_213877_() || mc.f_91073_ != entity.m_9236_()) {
            this.m_119609_();
            return;
        }

        this.f_119575_ = entity.m_20185_();
        this.f_119576_ = entity.m_20186_();
        this.f_119577_ = entity.m_20189_();

        // Example: after fadeOut(4) the ticks set the volume to 0.75, 0.5 and 0.25 of baseVolume,
        // and the fourth tick stops the sound.
        if (fadeTicksRemaining >= 0) {
            fadeTicksRemaining--;
            if (fadeTicksRemaining <= 0) {
                this.m_119609_();
            } else {
                this.f_119573_ = baseVolume * ((float) fadeTicksRemaining / (float) fadeTicksTotal);
            }
        }
    }
}
