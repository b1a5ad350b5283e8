package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.entity.WaterDragonEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer of the water dragon ({@link WaterDragonModel}), with a soft light layer
 * that keeps it visible in dark places ({@link WaterDragonSoftLightLayer}).
 */
public class WaterDragonRenderer extends GeoEntityRenderer<WaterDragonEntity> {

    public WaterDragonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new WaterDragonModel());
        this.addRenderLayer(new WaterDragonSoftLightLayer(this));
    }
}
