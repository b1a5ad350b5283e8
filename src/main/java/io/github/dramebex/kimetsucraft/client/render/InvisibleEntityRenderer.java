/*
 * Entity renderer that draws nothing and casts no shadow, for entities shown only through
 * particles and other effects.
 */
package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Draws nothing: for entities whose look is all particles/effects (blood slash, blood area).
 */
public class InvisibleEntityRenderer<T extends Entity> extends EntityRenderer<T> {
    /**
     * A texture must still be returned to the renderer. This class never draws with it.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");

    public InvisibleEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero shadow radius keeps the base renderer from drawing a ground shadow under the
        // entity.
        this.f_114477_ = 0f;
    }

    /**
     * Not calling super also skips the name tag the base renderer would draw.
     */
    @Override
    public void m_7392_(@Nonnull T entity, float yaw, float partialTicks,
                        @Nonnull PoseStack poseStack, @Nonnull MultiBufferSource buffer, int packedLight) {
    }

    @Override
    public @Nonnull ResourceLocation m_5478_(@Nonnull T entity) {
        return TEXTURE;
    }
}
