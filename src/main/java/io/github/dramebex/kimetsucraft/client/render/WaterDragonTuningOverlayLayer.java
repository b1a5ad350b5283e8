/*
 * Draws a translucent overlay pass over a Gecko entity, with every parameter taken from that
 * entity's profile in GeckoRenderTunerRegistry. The pass is skipped when the profile or its
 * overlay is disabled, or when the profile's darkness for packedLight is 0.05 or less. Otherwise
 * the model is drawn again with the profile's light, colour lift and a darkness-scaled alpha.
 */
package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class WaterDragonTuningOverlayLayer extends GeoRenderLayer<GeckoVisualEntity> {
    public WaterDragonTuningOverlayLayer(GeoRenderer<GeckoVisualEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, GeckoVisualEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        EntityRenderProfile profile = GeckoRenderTunerRegistry.getProfile(animatable);
        if (!profile.isEnabled() || !profile.isOverlayEnabled()) {
            return;
        }

        float darkness = profile.computeDarkness(packedLight);
        if (darkness <= 0.05f) {
            return;
        }

        // Example: overlay alpha 0.5 at darkness 0.6 gives 0.3, kept within 0 to 1.
        float alpha = Mth.m_14036_(profile.getOverlayAlpha() * darkness, 0.0f, 1.0f);
        int overlayLight = profile.resolveOverlayLight(packedLight);
        float colorLift = profile.getOverlayColorLift();

        ResourceLocation texture = getTextureResource(animatable);
        RenderType overlayType = RenderType.m_110473_(texture);
        // The same lift is applied to all three channels, so it brightens the overlay without
        // shifting its hue.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, overlayType,
                bufferSource.m_6299_(overlayType), partialTick, overlayLight, packedOverlay,
                colorLift, colorLift, colorLift, alpha);
    }
}
