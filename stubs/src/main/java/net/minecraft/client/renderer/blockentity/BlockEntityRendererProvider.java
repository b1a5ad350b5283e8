// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * There are no getters here, unlike Minecraft's Context, so renderers cannot read these values
     * back.
     */
    class Context {
        private final EntityRenderDispatcher entityRenderer;
        private final ItemRenderer itemRenderer;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderer, ItemRenderer itemRenderer, Font font) {
            this.entityRenderer = entityRenderer;
            this.itemRenderer = itemRenderer;
            this.font = font;
        }
    }
}
