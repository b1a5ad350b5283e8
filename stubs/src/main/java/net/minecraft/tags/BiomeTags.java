// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** Vanilla biome tag names the mod uses. */
public final class BiomeTags {
    private BiomeTags() {}

    public static final TagKey<Biome> f_215817_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", "is_overworld")); // IS_OVERWORLD
}
