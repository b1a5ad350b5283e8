package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Client renderer for the TestingNpc entity.
 * Attaches a {@link NpcItemLayer} for the NPC's items.
 */
public class TestingNpcRenderer extends GeoEntityRenderer<TestingNpcEntity> {

    public TestingNpcRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TestingNpcModel());
        this.f_114477_ = 0.5F;
        addRenderLayer(new NpcItemLayer<>(this));
    }
}
