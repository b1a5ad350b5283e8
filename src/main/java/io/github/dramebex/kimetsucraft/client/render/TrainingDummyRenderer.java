/*
 * Draws the training dummy with a humanoid model baked from ModelLayers.f_171155_ and a shadow
 * radius of 0.5. The wooden armor-stand texture is returned for every dummy, and the model is
 * scaled up before it is drawn.
 */
package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity;

import javax.annotation.Nonnull;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class TrainingDummyRenderer extends MobRenderer<TrainingDummyEntity, HumanoidModel<TrainingDummyEntity>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/entity/armorstand/wood.png");

    public TrainingDummyRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171155_)), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(@Nonnull TrainingDummyEntity entity) {
        return TEXTURE; // 常にarmorstand用テクスチャを使う
    }

    @Override
    public void m_7392_(@Nonnull TrainingDummyEntity entity, float entityYaw, float partialTicks,
                       @Nonnull PoseStack poseStack, @Nonnull MultiBufferSource buffer, int packedLight) {
        // Only delegates to the MobRenderer draw; the scaling is applied through m_7546_.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /** 木人を1.1倍に拡大して描く。 */
    @Override
    protected void m_7546_(@Nonnull TrainingDummyEntity entity, @Nonnull PoseStack poseStack, float partialTick) {
        // Same factor on all three axes, so proportions are kept.
        poseStack.m_85841_(1.1f, 1.1f, 1.1f);
    }
}
