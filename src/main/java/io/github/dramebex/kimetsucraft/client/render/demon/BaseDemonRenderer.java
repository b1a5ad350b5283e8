/*
 * Renders the demon entity with GeckoLib, drawing it from a new BaseDemonModel and giving it a 0.5
 * shadow radius.
 */
package io.github.dramebex.kimetsucraft.client.render.demon;

import io.github.dramebex.kimetsucraft.client.model.demon.BaseDemonModel;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BaseDemonRenderer extends GeoEntityRenderer<BaseDemonEntity> {

    public BaseDemonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BaseDemonModel());
        this.f_114477_ = 0.5f; // shadow radius
    }
}
