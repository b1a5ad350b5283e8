// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Render events GeckoLib posts around its renderers. */
public abstract class GeoRenderEvent extends Event {
    public abstract static class Entity extends GeoRenderEvent {
        private final net.minecraft.world.entity.Entity entity;

        /**
         * Only the entity; GeckoLib's events also carry renderer, pose stack, model and light.
         */
        protected Entity(net.minecraft.world.entity.Entity entity) {
            this.entity = entity;
        }

        public net.minecraft.world.entity.Entity getEntity() { return entity; }

        @Cancelable
        public static class Pre extends Entity {
            public Pre(net.minecraft.world.entity.Entity entity) { super(entity); }
        }

        public static class Post extends Entity {
            public Post(net.minecraft.world.entity.Entity entity) { super(entity); }
        }
    }
}
