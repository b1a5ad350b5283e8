/*
 * Rotatable log whose axe-stripping result comes from the shared STRIPPABLES map, keeping the
 * clicked log's axis. Other tool actions fall back to the parent behaviour.
 */
package io.github.dramebex.kimetsucraft.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * 藤の原木・木。斧で右クリックすると {@link #STRIPPABLES} の対応先（樹皮を剥いだ版）になる。
 */
public class WisteriaLogBlock extends RotatedPillarBlock {
    /** 原木 → 樹皮を剥いだ原木（ModBlocks.createWoodSet が登録する） */
    public static final Map<RegistryObject<Block>, RegistryObject<Block>> STRIPPABLES = new HashMap<>();

    public WisteriaLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ToolAction toolAction, boolean simulate) {
        // Only stripping is looked up here. The map is scanned in full, resolving each registry
        // handle with get() and comparing it to this block by identity.
        if (toolAction == ToolActions.AXE_STRIP) {
            for (Map.Entry<RegistryObject<Block>, RegistryObject<Block>> entry : STRIPPABLES.entrySet()) {
                if (entry.getKey().get() == this) {
                    // The stripped block's default state takes the clicked log's axis, so a
                    // sideways log stays sideways after stripping.
                    return entry.getValue().get().m_49966_().m_61124_(f_55923_, state.m_61143_(f_55923_));
                }
            }
        }
        // When no entry matches, or for any other tool action, the result comes from the parent.
        return super.getToolModifiedState(state, context, toolAction, simulate);
    }
}
