package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.item.ModItems;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Renders a held item on GeckoLib visual entities.
 * Only the `rightItem` bone of the `npc_model` variant gets an item.
 */
public class GeckoVisualItemLayer extends BlockAndItemGeoLayer<GeckoVisualEntity> {
    /**
     * Drawing is limited to the variant and bone named by these two constants.
     */
    private static final String NPC_MODEL_VARIANT = "npc_model";
    private static final String RIGHT_ITEM_BONE = "rightItem";

    /**
     * Rotations in degrees about X then Y, then an offset, all applied after moving to the bone's
     * pivot, so they are relative to the bone.
     */
    private static final float GECKO_SWORD_ROT_X    = 270.0F;
    private static final float GECKO_SWORD_ROT_Y    =   0.0F;
    private static final float GECKO_SWORD_OFFSET_X =   0.0F;
    private static final float GECKO_SWORD_OFFSET_Y =  0.07F;
    private static final float GECKO_SWORD_OFFSET_Z = -0.075F;

    public GeckoVisualItemLayer(GeoRenderer<GeckoVisualEntity> renderer) {
        super(renderer);
    }

    @Nullable
    @Override
    protected ItemStack getStackForBone(GeoBone bone, GeckoVisualEntity animatable) {
        if (NPC_MODEL_VARIANT.equals(animatable.getVariant()) && bone.getName().equals(RIGHT_ITEM_BONE)) {
            // A new stack is built on each call, once per matching bone per frame.
            return new ItemStack(ModItems.WATER_NICHIRIN.get());
        }
        // Null tells the caller to draw nothing for this bone.
        return null;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, GeckoVisualEntity animatable) {
        return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @Override
    public void renderForBone(PoseStack poseStack, GeckoVisualEntity animatable,
            GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer,
            float partialTick, int packedLight, int packedOverlay) {

        ItemStack stack = this.getStackForBone(bone, animatable);
        // Returns before the push, so the pose stack is left untouched for non-item bones.
        if (stack == null || stack.m_41619_()) return;

        // The push here and the pop at the end must stay paired, or later bones would inherit this
        // item's rotation and offset.
        poseStack.m_85836_();
        RenderUtils.translateToPivotPoint(poseStack, bone); // ワールドポーズ（アニメーション込み）を取得
        poseStack.m_252781_(Axis.f_252529_.m_252977_(GECKO_SWORD_ROT_X));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(GECKO_SWORD_ROT_Y));
        // The offset is applied after the rotations, so it moves along the rotated axes rather
        // than the bone's original ones.
        poseStack.m_252880_(GECKO_SWORD_OFFSET_X, GECKO_SWORD_OFFSET_Y, GECKO_SWORD_OFFSET_Z);

        // The bone's packed light and overlay are passed through unchanged, and the entity id is
        // passed along with the stack.
        Minecraft.m_91087_().m_91291_().m_269491_(null, stack,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false,
                poseStack, bufferSource, animatable.m_9236_(),
                packedLight, packedOverlay, animatable.m_19879_());

        // Switch the buffer source back to the layer's render type after the item
        bufferSource.m_6299_(renderType);

        poseStack.m_85849_();
    }
}
