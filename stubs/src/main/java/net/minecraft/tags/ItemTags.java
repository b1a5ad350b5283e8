// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Vanilla tag names the mod uses (plain data). */
public final class ItemTags {
    private ItemTags() {}

    private static final ResourceKey<Registry<Item>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "item"));

    /**
     * As in BlockTags, each location is "vanilla_" plus the field's name, not the game's tag name,
     * so no data-pack item tag matches these keys.
     */
    public static final TagKey<Item> f_13143_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13143"));
    public static final TagKey<Item> f_13145_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13145"));
    public static final TagKey<Item> f_13168_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13168"));
    public static final TagKey<Item> f_13170_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13170"));
    public static final TagKey<Item> f_13173_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13173"));
    public static final TagKey<Item> f_13174_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13174"));
    public static final TagKey<Item> f_13175_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13175"));
    public static final TagKey<Item> f_13176_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13176"));
    public static final TagKey<Item> f_13177_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13177"));
    public static final TagKey<Item> f_13178_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13178"));
    public static final TagKey<Item> f_13181_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13181"));
}
