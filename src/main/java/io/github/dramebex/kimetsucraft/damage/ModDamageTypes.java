/*
 * Declares constant registry keys for two custom damage types in the kimetsucraft namespace, so
 * other code refers to them by key instead of rebuilding the ids.
 */
package io.github.dramebex.kimetsucraft.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * 统一管理自定义 DamageType 的注册键。
 * 数据定义位于 data/kimetsucraft/damage_type/*.json。
 */
public final class ModDamageTypes {
    /**
     * Private constructor, since the class only holds constants.
     */
    private ModDamageTypes() {}

    public static final ResourceKey<DamageType> DEMON_SUNLIGHT =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("kimetsucraft", "demon_sunlight"));

    public static final ResourceKey<DamageType> DEMON_WISTERIA =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("kimetsucraft", "demon_wisteria"));
}
