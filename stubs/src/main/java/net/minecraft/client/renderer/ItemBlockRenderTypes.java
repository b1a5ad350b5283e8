// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> LAYERS = new HashMap<>();

    public static void setRenderLayer(Block block, RenderType type) { LAYERS.put(block, type); }

    public static RenderType m_109282_(Block block) { return LAYERS.getOrDefault(block, RenderType.m_110451_()); } // getChunkRenderType (by block)
}
