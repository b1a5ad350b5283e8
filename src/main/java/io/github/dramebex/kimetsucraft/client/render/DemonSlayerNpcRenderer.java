/*
 * Renders slayer NPCs through GeckoLib with DemonSlayerNpcModel. The constructor sets f_114477_ to
 * 0.5 and attaches an NpcItemLayer bound to this renderer.
 */
package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.entity.DemonSlayerNpcEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib-based 鬼殺隊 NPC 渲染器。
 */
public class DemonSlayerNpcRenderer extends GeoEntityRenderer<DemonSlayerNpcEntity> {

    public DemonSlayerNpcRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DemonSlayerNpcModel());
        this.f_114477_ = 0.5f;
        // 註冊手持物品 layer
        this.addRenderLayer(new NpcItemLayer<>(this));
    }
}
