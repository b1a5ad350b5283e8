// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    default boolean m_7767_() { return true; } // canPlaySound
}
