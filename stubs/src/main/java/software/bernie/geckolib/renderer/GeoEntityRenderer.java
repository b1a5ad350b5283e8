// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    /**
     * Layers are stored but never rendered here, unlike GeckoLib, which runs each layer after the
     * model.
     */
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() { return model; }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    public long getInstanceId(T animatable) { return animatable.m_19879_(); }

    @Override
    public ResourceLocation m_5478_(T animatable) { return getTextureLocation(animatable); }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        if (MinecraftForge.EVENT_BUS.post(new GeoRenderEvent.Entity.Pre(entity))) return;
        // A frame runs the animatable's controllers (nothing is drawn).
        Vec3 motion = entity.m_20184_();
        boolean moving = motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_ > 1.0E-6;
        // Limb swing values are fixed at 0 here, whereas GeckoLib passes a living entity's real
        // limb swing.
        model.handleAnimations(entity, getInstanceId(entity), new AnimationState<>(entity, 0f, 0f, partialTick, moving));
        MinecraftForge.EVENT_BUS.post(new GeoRenderEvent.Entity.Post(entity));
    }
}
