package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib entity renderer cho {@link GeckoVisualEntity}.
 *
 * <ul>
 * <li>{@code following=true} và owner tồn tại: render tại vị trí owner
 * (nội suy theo partialTick), xoay theo yaw của owner nếu {@code matchYaw}.</li>
 * <li>{@code matchYaw=true} (không follow): xoay pose quanh gốc entity theo
 * yaw của entity.</li>
 * <li>Còn lại: render mặc định của GeckoLib.</li>
 * </ul>
 */
public class GeckoVisualRenderer extends GeoEntityRenderer<GeckoVisualEntity> {

    public GeckoVisualRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GeckoVisualModel());
        // Bán kính bóng đổ.
        this.f_114477_ = 0.4f;
        // Layer render tuning-handle bones.
        this.addRenderLayer(new WaterDragonTuningOverlayLayer(this));
        // Layer render item gắn trên bone.
        this.addRenderLayer(new GeckoVisualItemLayer(this));
    }

    /**
     * Override full draw để áp yaw rotation 1 lần trên toàn pose stack, và
     * dời render về vị trí owner khi entity đang follow.
     */
    @Override
    public void m_7392_(GeckoVisualEntity entity, float entityYaw, float partialTick,
                         PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Minecraft mc = Minecraft.m_91087_();
        boolean usedFollowOffset = false;
        float yaw = entityYaw;

        // Two override paths, mutually exclusive:
        // 1. following → render at the owner's position, facing the owner's
        //    yaw when matchYaw is set.
        // 2. matchYaw → keep entity's world position but apply custom yaw rotation
        //    about entity origin.
        //
        // Light resolution: base light is resolved per-entity via
        // GeckoRenderTunerRegistry.
        int effectiveLight = GeckoRenderTunerRegistry.resolveBaseLight(entity, packedLight);

        // Override render position only when the entity is following an owner
        // that exists on the client.
        ClientLevel cl = mc.f_91073_;
        if (entity.isFollowing() && cl != null) {
            int ownerId = entity.getOwnerEntityId();
            if (ownerId != -1) {
                Entity ownerE = cl.m_6815_(ownerId);
                if (ownerE != null) {
                    // Manual lerp interpolation giữa prev/curr tick position
                    // của cả 2 entity.
                    double exVis = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
                    double eyVis = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
                    double ezVis = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
                    double ox = Mth.m_14139_(partialTick, ownerE.f_19854_, ownerE.m_20185_());
                    double oy = Mth.m_14139_(partialTick, ownerE.f_19855_, ownerE.m_20186_());
                    double oz = Mth.m_14139_(partialTick, ownerE.f_19856_, ownerE.m_20189_());
                    poseStack.m_85836_();
                    // Dời render từ vị trí entity sang vị trí owner.
                    poseStack.m_85837_(
                            ox - exVis,
                            oy - eyVis,
                            oz - ezVis);
                    usedFollowOffset = true;
                    // Yaw theo owner khi matchYaw, ngược lại giữ yaw entity.
                    yaw = entity.isMatchYaw() ? ownerE.m_146908_() : entityYaw;
                }
            }
        }
        if (usedFollowOffset) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            super.m_7392_(entity, 0f, partialTick, poseStack, bufferSource, effectiveLight);
            poseStack.m_85849_();
            return;
        }

        if (entity.isMatchYaw()) {
            // No follow override but rotation requested: rotate pose around
            // entity origin by entity.getYRot().
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
            super.m_7392_(entity, 0f, partialTick, poseStack, bufferSource, effectiveLight);
            poseStack.m_85849_();
        } else {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, effectiveLight);
        }
    }

    /** No-op: yaw rotation đã apply trên toàn render trong {@link #m_7392_}. */
    @Override
    public void renderFinal(PoseStack poseStack, GeckoVisualEntity animatable,
                            BakedGeoModel model,
                            MultiBufferSource bufferSource,
                            VertexConsumer buffer,
                            float partialTick, int packedLight, int packedOverlay,
                            float red, float green, float blue, float alpha) {
        // intentionally empty
    }

    /**
     * Render type mặc định của GeckoLib. Khi profile tuner bật flat shading và
     * shader phẳng đã load → vẽ qua
     * {@link KCRenderTypes#entityFlat(ResourceLocation)}.
     */
    @Override
    public RenderType getRenderType(GeckoVisualEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource,
                                    float partialTick) {
        if (GeckoRenderTunerRegistry.getProfile(animatable).isFlatShading()
                && KCRenderTypes.isFlatShaderAvailable()) {
            return KCRenderTypes.entityFlat(texture);
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }
}
