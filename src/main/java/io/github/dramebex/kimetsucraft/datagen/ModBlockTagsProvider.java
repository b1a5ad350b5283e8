/*
 * Fills block tags in the kimetsucraft namespace during data generation: the overridden tag method
 * first adds the wisteria wood set through addWoodSetTags, then puts the two wisteria flowers, the
 * nichirin ore, the forge and the scarlet iron sand into fixed vanilla BlockTags keys. m_255179_
 * appends several blocks to the tag returned by m_206424_, and m_255245_ appends one.
 * ModItemTagsProvider copies some of these block tags into item tags, so a block left out here is
 * also missing from the matching item tag.
 */
package io.github.dramebex.kimetsucraft.datagen;

import io.github.dramebex.kimetsucraft.block.ModBlocks;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;

public class ModBlockTagsProvider extends BlockTagsProvider {
    public ModBlockTagsProvider(PackOutput output,
            CompletableFuture<HolderLookup.Provider> lookupProvider, ExistingFileHelper existingFileHelper) {
        // "kimetsucraft" is the namespace the generated tag files are written under, and
        // ModItemTagsProvider passes the same string.
        super(output, lookupProvider, "kimetsucraft", existingFileHelper);
    }

    @Override
    protected void m_6577_(HolderLookup.Provider provider) {
        // 藤の木セット
        addWoodSetTags(ModBlocks.WISTERIA_SET);

        // 藤の花
        m_206424_(BlockTags.f_13037_).m_255179_(
                ModBlocks.PURPLE_WISTERIA_FLOWER.get(),
                ModBlocks.INDIGO_WISTERIA_FLOWER.get());
        m_206424_(BlockTags.f_13045_).m_255179_(
                ModBlocks.PURPLE_WISTERIA_FLOWER.get(),
                ModBlocks.INDIGO_WISTERIA_FLOWER.get());
        // f_278398_ is requested again in addWoodSetTags, and both requests add to the same tag.
        // After both calls it holds the two flowers plus the leaves and hanging leaves.
        m_206424_(BlockTags.f_278398_).m_255179_(
                ModBlocks.PURPLE_WISTERIA_FLOWER.get(),
                ModBlocks.INDIGO_WISTERIA_FLOWER.get());

        // 鉱石・鍛冶台・砂鉄の採掘ツール
        m_206424_(BlockTags.f_144282_).m_255179_(
                ModBlocks.NICHIRIN_ORE.get(),
                ModBlocks.NICHIRIN_FORGE.get());
        // Nichirin ore ends up in two tags: f_144282_ together with the forge, and f_144285_ on
        // its own. The iron sand only gets f_144283_.
        m_206424_(BlockTags.f_144283_)
                .m_255245_(ModBlocks.SCARLET_IRON_SAND.get());
        m_206424_(BlockTags.f_144285_)
                .m_255245_(ModBlocks.NICHIRIN_ORE.get());
    }

    /**
     * Sorts every block of one WoodSet into tags: the four log forms into two tags, all thirteen
     * non-leaf blocks into f_144280_, each shaped piece into its own single-block tag, and the two
     * leaf blocks into f_13035_ and f_278398_.
     */
    private void addWoodSetTags(ModBlocks.WoodSet woodSet) {
        // ログ類
        m_206424_(BlockTags.f_215839_).m_255179_(
                woodSet.log().get(),
                woodSet.strippedLog().get(),
                woodSet.wood().get(),
                woodSet.strippedWood().get());

        m_206424_(BlockTags.f_13105_).m_255179_(
                woodSet.log().get(),
                woodSet.strippedLog().get(),
                woodSet.wood().get(),
                woodSet.strippedWood().get());

        // 木材ブロック全般
        m_206424_(BlockTags.f_144280_).m_255179_(
                woodSet.log().get(),
                woodSet.strippedLog().get(),
                woodSet.wood().get(),
                woodSet.strippedWood().get(),
                woodSet.planks().get(),
                woodSet.stairs().get(),
                woodSet.slab().get(),
                woodSet.fence().get(),
                woodSet.fenceGate().get(),
                woodSet.door().get(),
                woodSet.trapdoor().get(),
                woodSet.button().get(),
                woodSet.pressurePlate().get());

        // 板材・木材加工品
        m_206424_(BlockTags.f_13090_).m_255245_(woodSet.planks().get());
        m_206424_(BlockTags.f_13096_).m_255245_(woodSet.stairs().get());
        m_206424_(BlockTags.f_13097_).m_255245_(woodSet.slab().get());
        m_206424_(BlockTags.f_13098_).m_255245_(woodSet.fence().get());
        m_206424_(BlockTags.f_13055_).m_255245_(woodSet.fenceGate().get());
        m_206424_(BlockTags.f_13095_).m_255245_(woodSet.door().get());
        m_206424_(BlockTags.f_13102_).m_255245_(woodSet.trapdoor().get());
        m_206424_(BlockTags.f_13092_).m_255245_(woodSet.button().get());
        m_206424_(BlockTags.f_13100_).m_255245_(woodSet.pressurePlate().get());

        // 樹葉
        m_206424_(BlockTags.f_13035_).m_255179_(
                woodSet.leaves().get(),
                woodSet.hangingLeaves().get());
        m_206424_(BlockTags.f_278398_).m_255179_(
                woodSet.leaves().get(),
                woodSet.hangingLeaves().get());
    }
}
