// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final ItemRenderer itemRenderer;
        private final Font font;

        public Context(EntityRenderDispatcher dispatcher, ItemRenderer itemRenderer, Font font) {
            this.dispatcher = dispatcher;
            this.itemRenderer = itemRenderer;
            this.font = font;
        }

        /** The context the client's own helpers give out. */
        public static Context of(Minecraft mc) {
            return new Context(mc.m_91290_(), mc.m_91291_(), mc.f_91062_);
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
        public Font getFont() { return font; }
        /**
         * Returns a fresh part for the layer here, instead of baking the registered layer
         * definition as Minecraft does.
         */
        public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(layer); } // bakeLayer
    }
}
