// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla creative tabs the mod names. */
public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256797_ = // COMBAT
            ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", "combat"));
}
