// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    public static void setRenderLayer(Block block, RenderType type) {} // chunk layers are not drawn here
}
