// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

/** Entity type to renderer; rendering through it calls the renderer, which draws nothing. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Quaternionf cameraOrientation = new Quaternionf();
    private boolean shouldRenderShadow = true;
    private EntityRenderer<?> playerRenderer;

    /** Host: build and keep the renderer a provider makes for a type. */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider, EntityRendererProvider.Context ctx) {
        renderers.put(type, provider.create(ctx));
    }

    /** Host: build the renderers registered by RegisterRenderers (type to provider). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerAll(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityRendererProvider.Context ctx) {
        providers.forEach((type, provider) -> register((EntityType) type, (EntityRendererProvider) provider, ctx));
        playerRenderer = new EntityRenderer<Player>(ctx) { // the game's own player renderer, drawing nothing
            @Override
            public ResourceLocation m_5478_(Player player) {
                return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) { // getRenderer
        if (entity instanceof Player && !renderers.containsKey(entity.m_6095_())) return (EntityRenderer<? super T>) playerRenderer;
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, // render
                                             PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> r = m_114382_(entity);
        if (r == null) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        r.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.m_85849_();
    }

    public Quaternionf m_253208_() { return cameraOrientation; } // cameraOrientation

    public void m_114468_(boolean shadows) { this.shouldRenderShadow = shadows; } // setRenderShadow
}
