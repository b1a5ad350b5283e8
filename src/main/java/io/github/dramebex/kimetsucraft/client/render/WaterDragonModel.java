/*
 * Gives GeckoLib the geometry, texture and animation files for the water dragon; the same three
 * kimetsucraft resources are returned for every instance, whatever its state.
 */
package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.entity.WaterDragonEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class WaterDragonModel extends GeoModel<WaterDragonEntity> {

    @Override
    public ResourceLocation getModelResource(WaterDragonEntity animatable) {
        // A new ResourceLocation is built on each call.
        return new ResourceLocation("kimetsucraft", "geo/water_dragon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WaterDragonEntity animatable) {
        return new ResourceLocation("kimetsucraft", "textures/entity/water_dragon.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WaterDragonEntity animatable) {
        return new ResourceLocation("kimetsucraft", "animations/water_dragon.animation.json");
    }
}
