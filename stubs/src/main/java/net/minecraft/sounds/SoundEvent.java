// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A named sound (plain data; nothing is played here). */
public class SoundEvent {
    private final ResourceLocation location;

    /**
     * Location only; Minecraft's also holds a range.
     */
    protected SoundEvent(ResourceLocation location) { this.location = location; }

    // createVariableRangeEvent
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location); }

    // getLocation
    public ResourceLocation m_11660_() { return location; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
