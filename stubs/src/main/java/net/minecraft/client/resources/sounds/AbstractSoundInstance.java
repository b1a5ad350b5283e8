// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent soundEvent; // sound event
    protected final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1.0f; // volume
    protected float f_119574_ = 1.0f; // pitch
    protected double f_119575_; // x
    protected double f_119576_; // y
    protected double f_119577_; // z
    protected boolean f_119578_; // looping
    protected int f_119579_; // delay
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;

    /**
     * Keeps the sound event itself, where Minecraft's constructor keeps only the event's location.
     */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.soundEvent = sound;
        this.source = source;
        this.random = random;
    }
}
