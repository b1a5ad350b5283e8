/*
 * Draws the water dragon a second time as a translucent, slightly brightened pass whose strength
 * grows as the spot gets darker. Darkness comes from the block and sky parts of packedLight. The
 * pass is skipped in bright places and otherwise drawn with a raised light value.
 */
package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.dramebex.kimetsucraft.entity.WaterDragonEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class WaterDragonSoftLightLayer extends GeoRenderLayer<WaterDragonEntity> {
    private static final float MIN_ALPHA = 0.16f;
    private static final float MAX_ALPHA = 0.42f;
    private static final int MIN_BLOCK_LIGHT = 6;
    private static final int MIN_SKY_LIGHT = 10;

    public WaterDragonSoftLightLayer(GeoRenderer<WaterDragonEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, WaterDragonEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        int blockLight = TestDragonLightUtil.block(packedLight);
        int skyLight = TestDragonLightUtil.sky(packedLight);

        // Example: block light 3 and sky light 8 give 0.8 plus (1 − 8/15) × 0.35 ≈ 0.163, for a
        // clamped darkness of about 0.963.
        float blockDarkness = 1.0f - (blockLight / 15.0f);
        // Sky light of 14 or more adds no penalty; lower sky light adds up to 0.35.
        float skyPenalty = skyLight >= 14 ? 0.0f : (1.0f - (skyLight / 15.0f)) * 0.35f;
        float darkness = Mth.m_14036_(blockDarkness + skyPenalty, 0.0f, 1.0f);
        // Well-lit spots skip the extra pass entirely.
        if (darkness <= 0.05f) {
            return;
        }

        // Alpha is derived from darkness together with MIN_ALPHA and MAX_ALPHA.
        float alpha = Mth.m_14179_(darkness, MIN_ALPHA, MAX_ALPHA);
        // Light for the pass is built from a fixed packed value with MIN_BLOCK_LIGHT and
        // MIN_SKY_LIGHT, not from the real packedLight.
        int liftedLight = TestDragonLightUtil.withMinimum(15728880, MIN_BLOCK_LIGHT, MIN_SKY_LIGHT);

        ResourceLocation texture = getTextureResource(animatable);
        RenderType softType = RenderType.m_110473_(texture);
        // Colour factors slightly above 1 brighten the pass, and blue is raised most.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, softType,
                bufferSource.m_6299_(softType), partialTick, liftedLight, packedOverlay,
                1.06f, 1.08f, 1.10f, alpha);
    }
}
