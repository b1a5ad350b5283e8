// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Vanilla tag names the mod uses (plain data). */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "damage_type"));

    public static final TagKey<DamageType> f_268490_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_268490"));
}
