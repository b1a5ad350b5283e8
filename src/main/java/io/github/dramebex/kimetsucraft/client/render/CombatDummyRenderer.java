/*
 * Draws the combat dummy with a humanoid model baked from ModelLayers.f_171155_, skinned with the
 * vanilla wooden armor stand texture, and passes 0.5f as the MobRenderer shadow radius. Drawing
 * itself is left to MobRenderer; the overrides only supply the texture and apply a unit scale.
 */
package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.dramebex.kimetsucraft.entity.CombatDummyEntity;

import javax.annotation.Nonnull;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class CombatDummyRenderer extends MobRenderer<CombatDummyEntity, HumanoidModel<CombatDummyEntity>> {

    /** 原版盔甲架木材材質。 */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/entity/armorstand/wood.png");

    public CombatDummyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171155_)), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(@Nonnull CombatDummyEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(@Nonnull CombatDummyEntity entity, float entityYaw, float partialTicks,
                        @Nonnull PoseStack poseStack, @Nonnull MultiBufferSource buffer,
                        int packedLight) {
        // Passes every argument straight through, so drawing matches MobRenderer exactly.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Changing the three factors resizes the drawn dummy. For example, 1.2F on each axis makes it
     * 20% larger around the pose origin.
     */
    @Override
    protected void m_7546_(@Nonnull CombatDummyEntity entity, @Nonnull PoseStack poseStack,
                           float partialTick) {
        // 1.0 scale 代表原尺寸
        poseStack.m_85841_(1.0F, 1.0F, 1.0F);
    }
}
