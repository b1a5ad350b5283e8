/*
 * Renders FlameTigerEntity with the plain EntityRenderer base and no model or layers of its own;
 * its texture lookup always answers the vanilla white misc texture.
 */
package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.entity.FlameTigerEntity;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class FlameTigerRenderer extends EntityRenderer<FlameTigerEntity> {
    /**
     * One static location is returned for every entity, so no per-entity texture state exists.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");

    public FlameTigerRenderer(EntityRendererProvider.Context context) {
        super(context);   // ← ここが必須
    }

    @Override
    public @Nonnull ResourceLocation m_5478_(@Nonnull FlameTigerEntity entity) {
        return TEXTURE;
    }
}
