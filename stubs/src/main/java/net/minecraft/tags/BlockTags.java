// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Vanilla tag names the mod uses (plain data). */
public final class BlockTags {
    private BlockTags() {}

    private static final ResourceKey<Registry<Block>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "block"));

    /**
     * Each location here is the field's own name under "vanilla_", not one of the game's tag
     * names, so these keys match no tag a data pack defines and, unlike the game, name no real
     * block set.
     */
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13035"));
    public static final TagKey<Block> f_13037_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13037"));
    public static final TagKey<Block> f_13041_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13041"));
    public static final TagKey<Block> f_13045_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13045"));
    public static final TagKey<Block> f_13055_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13055"));
    public static final TagKey<Block> f_13090_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13090"));
    public static final TagKey<Block> f_13092_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13092"));
    public static final TagKey<Block> f_13095_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13095"));
    public static final TagKey<Block> f_13096_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13096"));
    public static final TagKey<Block> f_13097_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13097"));
    public static final TagKey<Block> f_13098_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13098"));
    public static final TagKey<Block> f_13100_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13100"));
    public static final TagKey<Block> f_13102_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13102"));
    public static final TagKey<Block> f_13105_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_13105"));
    public static final TagKey<Block> f_144280_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_144280"));
    public static final TagKey<Block> f_144282_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_144282"));
    public static final TagKey<Block> f_144283_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_144283"));
    public static final TagKey<Block> f_144285_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_144285"));
    public static final TagKey<Block> f_215839_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_215839"));
    public static final TagKey<Block> f_278398_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_278398"));
    public static final TagKey<Block> f_278411_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "vanilla_278411"));
}
