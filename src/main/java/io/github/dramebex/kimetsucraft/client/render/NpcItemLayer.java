/*
 * Draws an NPC's main-hand and off-hand items onto its GeckoLib model. The NPC's profile model
 * decides which bones act as anchors: the item locator bones for npc_model, and the arm bones for
 * any other model. getStackForBone maps an anchor bone to its equipment slot. renderForBone moves
 * the pose to that bone's pivot and applies either a sword transform, chosen by anchor kind, or a
 * fixed transform for other items, then passes the stack to the item renderer. Each draw is
 * wrapped in a pose save and restore, so its transforms stay local to one bone.
 */
package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.item.GeckoSwordItem;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * Layer render item cầm tay (MAINHAND + OFFHAND) cho NPC.
 *
 * <p>Model {@code npc_model.geo.json} dùng bone locator {@code rightItem} /
 * {@code leftItem}; model khác gắn item vào bone {@code rightArm_bend} /
 * {@code leftArm_bend}. GeckoSword có transform riêng theo loại anchor bone,
 * item khác dùng transform cố định.
 */
public class NpcItemLayer<T extends BaseSlayerNpcEntity> extends BlockAndItemGeoLayer<T> {

    /**
     * Compared with a string taken from the profile's model location; any other value, or a
     * missing profile or location, makes the layer use the arm bones.
     */
    private static final String NEW_MODEL_PATH = "geo/npc_model.geo.json";
    private static final String RIGHT_ITEM_BONE = "rightItem";
    private static final String LEFT_ITEM_BONE = "leftItem";
    private static final String RIGHT_ARM_BONE = "rightArm_bend";
    private static final String LEFT_ARM_BONE = "leftArm_bend";

    /** Rot X của GeckoSword khi gắn vào bone locator (npc_model). */
    private static final float GECKO_SWORD_ROT_X = 270f;
    /** Rot X của GeckoSword khi gắn vào bone tay. */
    private static final float GECKO_SWORD_ROT_X_ARM = 280f;
    /**
     * Used only with arm anchors; locator anchors take LOCATOR_SWORD_ROT_Y instead, while the Z
     * rotation below applies to both.
     */
    private static final float GECKO_SWORD_ROT_Y    = 0.0f;
    private static final float GECKO_SWORD_ROT_Z    = 0.00f;

    // Offset cho GeckoSword khi gắn vào bone tay.
    private static final float GECKO_SWORD_OFFSET_X = 0.0f;
    private static final float GECKO_SWORD_OFFSET_Y = 0.07f;
    private static final float GECKO_SWORD_OFFSET_Z = -0.45f;
    // Rot Y + offset cho GeckoSword khi gắn vào bone locator (npc_model).
    private static final float LOCATOR_SWORD_ROT_Y = 0.0f;
    private static final float LOCATOR_SWORD_OFFSET_X = 0.00f;
    private static final float LOCATOR_SWORD_OFFSET_Y = 0.07f;
    private static final float LOCATOR_SWORD_OFFSET_Z = -0.075f;

    /**
     * Scaling comes after the offsets, so changing this resizes the sword without moving where it
     * sits.
     */
    private static final float GECKO_SWORD_SCALE    = 1.0f;

    public NpcItemLayer(GeoRenderer<T> entityRendererIn) {
        super(entityRendererIn);
    }

    /**
     * True only when a profile exists, it has a model location, and that location's string equals
     * NEW_MODEL_PATH exactly.
     */
    private boolean usesItemLocators(T animatable) {
        NpcProfile profile = animatable.getProfile();
        return profile != null
                && profile.modelLocation() != null
                && profile.modelLocation().m_135815_().equals(NEW_MODEL_PATH);
    }

    private String rightAnchorBone(T animatable) {
        return usesItemLocators(animatable) ? RIGHT_ITEM_BONE : RIGHT_ARM_BONE;
    }

    private String leftAnchorBone(T animatable) {
        return usesItemLocators(animatable) ? LEFT_ITEM_BONE : LEFT_ARM_BONE;
    }

    @Override
    @Nullable
    protected ItemStack getStackForBone(GeoBone bone, T animatable) {
        // Any bone that is neither anchor gets null, which renderForBone treats as nothing to
        // draw.
        if (bone.getName().equals(rightAnchorBone(animatable))) {
            return animatable.m_6844_(EquipmentSlot.MAINHAND);
        }
        if (bone.getName().equals(leftAnchorBone(animatable))) {
            return animatable.m_6844_(EquipmentSlot.OFFHAND);
        }
        return null;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack,
                                                            T animatable) {
        // Every bone gets the same context, so the left hand differs from the right only through
        // the isLeftHand flag given to the item renderer.
        return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @Override
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone,
                              RenderType renderType, MultiBufferSource bufferSource,
                              VertexConsumer buffer, float partialTick, int packedLight,
                              int packedOverlay) {
        ItemStack stack = getStackForBone(bone, animatable);
        // Null marks non-anchor bones; empty stacks are skipped as well, before any pose is saved.
        if (stack == null || stack.m_41619_()) {
            return;
        }

        boolean isGeckoSword = stack.m_41720_() instanceof GeckoSwordItem;
        // On npc_model, leftItem gives true and rightItem gives false; on other models,
        // leftArm_bend gives true.
        boolean isLeftHand = bone.getName().equals(leftAnchorBone(animatable));
        boolean newModel = usesItemLocators(animatable);
        // For example, a locator anchor gives 270 on X and 0 on Y, while an arm anchor gives 280
        // and 0.
        float swordRotX = newModel ? GECKO_SWORD_ROT_X : GECKO_SWORD_ROT_X_ARM;
        float swordRotY = newModel ? LOCATOR_SWORD_ROT_Y : GECKO_SWORD_ROT_Y;

        // Saves the pose so this bone's pivot move and transforms do not carry over; the matching
        // restore is at the end of the method.
        poseStack.m_85836_();
        // Moves the origin to the bone's pivot, so every following rotation and offset is measured
        // from the hand anchor.
        RenderUtils.translateToPivotPoint(poseStack, bone);

        if (isGeckoSword) {
            // GeckoSword: rot + offset riêng theo loại anchor bone.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(swordRotX));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(swordRotY));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(GECKO_SWORD_ROT_Z));
            if (newModel) {
                poseStack.m_252880_(LOCATOR_SWORD_OFFSET_X, LOCATOR_SWORD_OFFSET_Y, LOCATOR_SWORD_OFFSET_Z);
            } else {
                poseStack.m_252880_(GECKO_SWORD_OFFSET_X, GECKO_SWORD_OFFSET_Y, GECKO_SWORD_OFFSET_Z);
            }
            poseStack.m_85841_(GECKO_SWORD_SCALE, GECKO_SWORD_SCALE, GECKO_SWORD_SCALE);

            Minecraft.m_91087_().m_91291_().m_269491_(
                    animatable, stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    isLeftHand, poseStack, bufferSource, animatable.m_9236_(),
                    packedLight, packedOverlay, animatable.m_19879_());
        } else {
            // Item khác: transform cố định.
            poseStack.m_85837_(0.0, -0.42, -0.13);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(83f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));

            Minecraft.m_91087_().m_91291_().m_269491_(
                    animatable,
                    stack,
                    getTransformTypeForStack(bone, stack, animatable),
                    isLeftHand,
                    poseStack,
                    bufferSource,
                    animatable.m_9236_(),
                    packedLight,
                    packedOverlay,
                    animatable.m_19879_()
            );
        }

        // Switch về bufferSource cho layer tiếp.
        bufferSource.m_6299_(renderType);
        // Restores the pose saved before the pivot move, so the next bone starts from the
        // untouched pose.
        poseStack.m_85849_();
    }
}
