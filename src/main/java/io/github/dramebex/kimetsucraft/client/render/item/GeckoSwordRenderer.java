/*
 * Draws a GeckoLib sword item, first moving, scaling and rotating it by fixed per-context
 * constants for first-person hands, third-person hands and the GUI. It then raises the light level
 * using the sword's entry in SwordRenderRegistry, which it looks up by item name on every render
 * call. Emissive swords are drawn at full block and sky light. The other profiles lift each light
 * channel to at least their minimum. All of the pose changes sit between a push and a pop that
 * wrap the call to super, so they never carry over to later draws.
 */
package io.github.dramebex.kimetsucraft.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.dramebex.kimetsucraft.client.model.item.GeckoSwordModel;
import io.github.dramebex.kimetsucraft.item.GeckoSwordItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class GeckoSwordRenderer extends GeoItemRenderer<GeckoSwordItem> {
    /**
     * This is the same name that builds the model, and it is the key used to look up the sword's
     * light profile on each render.
     */
    private final String itemName;

    // === HELD POSITION TUNING (edit these defaults in code) ===
    private static final float FIRST_PERSON_RIGHT_X = 0.2f;
    /**
     * Rotation constants in every group are angles in degrees about the X, Y and Z axes, and a
     * scale of 1.0 leaves the size unchanged.
     */
    private static final float FIRST_PERSON_RIGHT_Y = 0.05f;
    private static final float FIRST_PERSON_RIGHT_Z = 0.0f;
    private static final float FIRST_PERSON_RIGHT_SCALE = 1.0f;
    private static final float FIRST_PERSON_RIGHT_ROT_X = 0.0f;
    private static final float FIRST_PERSON_RIGHT_ROT_Y = 0.0f;
    private static final float FIRST_PERSON_RIGHT_ROT_Z = 0.0f;

    /**
     * The left-hand X offset mirrors the right hand's (-0.2 against 0.2), so the blade sits the
     * same way in either hand.
     */
    private static final float FIRST_PERSON_LEFT_X = -0.2f;
    private static final float FIRST_PERSON_LEFT_Y = 0.05f;
    private static final float FIRST_PERSON_LEFT_Z = 0.0f;
    private static final float FIRST_PERSON_LEFT_SCALE = 1.0f;
    private static final float FIRST_PERSON_LEFT_ROT_X = 0.0f;
    private static final float FIRST_PERSON_LEFT_ROT_Y = 0.0f;
    private static final float FIRST_PERSON_LEFT_ROT_Z = 0.0f;

    /**
     * Both third-person hands use identical offsets, so a change to one group does not carry over
     * to the other.
     */
    private static final float THIRD_PERSON_RIGHT_X = 0.0f;
    private static final float THIRD_PERSON_RIGHT_Y = 0.13f;
    private static final float THIRD_PERSON_RIGHT_Z = 0.25f;
    private static final float THIRD_PERSON_RIGHT_SCALE = 1.0f;
    private static final float THIRD_PERSON_RIGHT_ROT_X = 0.0f;
    private static final float THIRD_PERSON_RIGHT_ROT_Y = 0.0f;
    private static final float THIRD_PERSON_RIGHT_ROT_Z = 0.0f;

    private static final float THIRD_PERSON_LEFT_X = 0.0f;
    private static final float THIRD_PERSON_LEFT_Y = 0.13f;
    private static final float THIRD_PERSON_LEFT_Z = 0.25f;
    private static final float THIRD_PERSON_LEFT_SCALE = 1.0f;
    private static final float THIRD_PERSON_LEFT_ROT_X = 0.0f;
    private static final float THIRD_PERSON_LEFT_ROT_Y = 0.0f;
    private static final float THIRD_PERSON_LEFT_ROT_Z = 0.0f;

    /**
     * In inventory slots the sword is shrunk to 70% and turned 90 degrees about Y and then 45
     * about X to show it diagonally.
     */
    private static final float GUI_X = -0.1f;
    private static final float GUI_Y = 0.35f;
    private static final float GUI_Z = 0.0f;
    private static final float GUI_SCALE = 0.7f;
    private static final float GUI_ROT_X = 45.0f;
    private static final float GUI_ROT_Y = 90.0f;
    private static final float GUI_ROT_Z = 0.0f;

    public GeckoSwordRenderer(GeckoSwordItem item) {
        super(new GeckoSwordModel(item.getItemName()));
        this.itemName = item.getItemName();
    }

    /**
     * Packed light keeps block light in bits 4–7 and sky light in bits 20–23, and this takes the
     * larger of each channel and minLight. For example, block 3, sky 14 and minLight 11 give
     * (11<<4)|(14<<20). Any other bits are dropped. minLight must be 0–15 to fit in a channel,
     * which SwordRenderProfile's setter ensures.
     */
    private static int withMinLight(int packedLight, int minLight) {
        int block = Math.max((packedLight >> 4) & 0xF, minLight);
        int sky = Math.max((packedLight >> 20) & 0xF, minLight);
        return (block << 4) | (sky << 20);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType,
            PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay) {

        // This pose entry is closed after super renders, so the offsets below reach only this
        // draw.
        poseStack.m_85836_();

        // Each case translates, then scales, then rotates. Each later step acts in the frame left
        // by the earlier ones, so reordering them moves the sword.
        switch (transformType) {
            case FIRST_PERSON_RIGHT_HAND -> {
                poseStack.m_252880_(FIRST_PERSON_RIGHT_X, FIRST_PERSON_RIGHT_Y, FIRST_PERSON_RIGHT_Z);
                poseStack.m_85841_(FIRST_PERSON_RIGHT_SCALE, FIRST_PERSON_RIGHT_SCALE, FIRST_PERSON_RIGHT_SCALE);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(FIRST_PERSON_RIGHT_ROT_X));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(FIRST_PERSON_RIGHT_ROT_Y));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(FIRST_PERSON_RIGHT_ROT_Z));
            }
            case FIRST_PERSON_LEFT_HAND -> {
                poseStack.m_252880_(FIRST_PERSON_LEFT_X, FIRST_PERSON_LEFT_Y, FIRST_PERSON_LEFT_Z);
                poseStack.m_85841_(FIRST_PERSON_LEFT_SCALE, FIRST_PERSON_LEFT_SCALE, FIRST_PERSON_LEFT_SCALE);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(FIRST_PERSON_LEFT_ROT_X));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(FIRST_PERSON_LEFT_ROT_Y));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(FIRST_PERSON_LEFT_ROT_Z));
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                poseStack.m_252880_(THIRD_PERSON_RIGHT_X, THIRD_PERSON_RIGHT_Y, THIRD_PERSON_RIGHT_Z);
                poseStack.m_85841_(THIRD_PERSON_RIGHT_SCALE, THIRD_PERSON_RIGHT_SCALE, THIRD_PERSON_RIGHT_SCALE);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(THIRD_PERSON_RIGHT_ROT_X));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(THIRD_PERSON_RIGHT_ROT_Y));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(THIRD_PERSON_RIGHT_ROT_Z));
            }
            case THIRD_PERSON_LEFT_HAND -> {
                poseStack.m_252880_(THIRD_PERSON_LEFT_X, THIRD_PERSON_LEFT_Y, THIRD_PERSON_LEFT_Z);
                poseStack.m_85841_(THIRD_PERSON_LEFT_SCALE, THIRD_PERSON_LEFT_SCALE, THIRD_PERSON_LEFT_SCALE);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(THIRD_PERSON_LEFT_ROT_X));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(THIRD_PERSON_LEFT_ROT_Y));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(THIRD_PERSON_LEFT_ROT_Z));
            }
            // The GUI case rotates Y before X, unlike the hand cases, and swapping the two gives a
            // different final angle.
            case GUI -> {
                poseStack.m_252880_(GUI_X, GUI_Y, GUI_Z);
                poseStack.m_85841_(GUI_SCALE, GUI_SCALE, GUI_SCALE);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(GUI_ROT_Y));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(GUI_ROT_X));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(GUI_ROT_Z));
            }
            // Other display contexts get no extra transform and render at GeckoLib's own
            // placement.
            default -> {}
        }

        // getProfile creates a default profile for an unknown name, so this is never null.
        var profile = SwordRenderRegistry.getProfile(itemName);
        // 0xF000F0 is 15<<4 | 15<<20, which is full block and sky light. Otherwise, with the
        // default minLight of 11, a channel at 2 is lifted to 11.
        int light = profile.isEmissive() ? 0xF000F0 : withMinLight(packedLight, profile.getMinLight());
        super.m_108829_(stack, transformType, poseStack, bufferSource, light, packedOverlay);
        // The pop comes after super, so the transforms above are in effect while the model is
        // drawn.
        poseStack.m_85849_();
    }
}
