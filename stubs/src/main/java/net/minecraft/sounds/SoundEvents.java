// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Vanilla sounds the mod plays (plain data). */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_12279_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "vanilla_12279"));
    public static final SoundEvent f_12496_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "vanilla_12496"));
    public static final SoundEvent f_12275_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "vanilla_12275"));
    public static final SoundEvent f_12323_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "vanilla_12323"));
    public static final SoundEvent f_12436_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "vanilla_12436"));
}
