// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void m_7788_(); // tick
}
