// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Plays nothing. Tickable sounds stay "active" and are ticked until they stop; others end at once. */
public class SoundManager {
    private final List<SoundInstance> active = new ArrayList<>();

    public void m_120367_(SoundInstance sound) { // play
        if (sound instanceof TickableSoundInstance) active.add(sound);
    }

    public boolean m_120403_(SoundInstance sound) { return active.contains(sound); } // isActive

    public void m_120399_(SoundInstance sound) { active.remove(sound); } // stop

    /** One client tick: tick the tickable sounds and drop those that stopped. */
    public void tick(boolean paused) {
        for (SoundInstance s : new ArrayList<>(active)) {
            TickableSoundInstance t = (TickableSoundInstance) s;
            if (!t.isStopped()) t.m_7788_();
            if (t.isStopped()) active.remove(s);
        }
    }
}
