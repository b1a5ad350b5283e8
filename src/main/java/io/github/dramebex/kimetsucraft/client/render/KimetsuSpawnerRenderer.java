/*
 * Block entity renderer that draws the spawner's display entity inside its block, shrunk to fit
 * and spinning about the vertical axis.
 */
package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.dramebex.kimetsucraft.block.entity.KimetsuSpawnerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Shows the configured mob small and turning inside the spawner cage.
 */
public class KimetsuSpawnerRenderer implements BlockEntityRenderer<KimetsuSpawnerBlockEntity> {
    private static final float MOB_SIZE = 0.5f;

    public KimetsuSpawnerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(KimetsuSpawnerBlockEntity spawner, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Level level = spawner.m_58904_();
        // Nothing is drawn without a level, or when the spawner yields no display entity.
        if (level == null) return;
        Entity mob = spawner.getSpawner().m_253067_(level, level.m_213780_(), spawner.m_58899_());
        if (mob == null) return;

        // The larger of width and height is scaled to MOB_SIZE, but anything under one block keeps
        // a factor of 0.5. For example, a 2-block-tall mob gets 0.5 / 2 = 0.25.
        float scale = MOB_SIZE / Math.max(1.0f, Math.max(mob.m_20205_(), mob.m_20206_()));
        // Game time plus the partial tick gives smooth spinning at 4 degrees per tick, which is
        // one full turn every 90 ticks.
        float turn = (level.m_46467_() + partialTick) * 4.0f;

        // Push and pop keep this translation, rotation and scale from leaking into later
        // rendering.
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.2, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(turn));
        poseStack.m_85841_(scale, scale, scale);
        Minecraft.m_91087_().m_91290_().m_114384_(mob, 0.0, 0.0, 0.0, 0.0f, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
