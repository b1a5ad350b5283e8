// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws nothing. */
public class ItemRenderer {
    /**
     * The body is empty in this stub, so nothing is drawn, unlike Minecraft, which renders the
     * stack's item model into the buffers.
     */
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, // renderStatic
                          PoseStack poseStack, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {}
}
