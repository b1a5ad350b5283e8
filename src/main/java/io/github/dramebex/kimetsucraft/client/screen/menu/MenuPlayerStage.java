package io.github.dramebex.kimetsucraft.client.screen.menu;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.dramebex.kimetsucraft.client.anim.PreviewAnimStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * The character stage: a dummy of the local player drawn inside the menu's stage window and
 * animated with preview clips chosen by {@link MenuStageDirector}. It mirrors the owner's
 * equipment and skin and is drawn without an entity shadow.
 */
final class MenuPlayerStage {
    /** The preview clip catalogue, re-exported from the director. */
    static final List<ResourceLocation> CATALOGUE = MenuStageDirector.CATALOGUE;

    private static final Vector3f KEY_LIGHT = new Vector3f(0.6f, 1.0f, -0.5f).normalize();
    private static final Vector3f FILL_LIGHT = new Vector3f(-0.35f, 0.25f, 0.9f).normalize();

    /** Cool tint applied to the whole rendered character. */
    private static final float TINT_R = 0.9f;
    private static final float TINT_G = 0.88f;
    private static final float TINT_B = 0.95f;

    private static final int SHADOW_W = 38;
    private static final int SHADOW_H = 10;
    private static final int SHADOW_OUTER = 0x33000000;
    private static final int SHADOW_INNER = 0x4D000000;

    private final RandomSource random = RandomSource.m_216327_();
    private final MenuStageDirector director = new MenuStageDirector(random);
    /** Length of the camera glide between clips, in client ticks. */
    private static final int FRAMING_TICKS = 16;
    private StagePlayer dummy;
    private PreviewAnimStack anim;
    /** The clip currently shown. */
    private ResourceLocation clip;
    /** Set by {@link #show}; stops the director from changing the clip. */
    private boolean pinned;
    /** Camera glide: the previous clip's framing, fading toward {@code clip}'s framing. */
    private MenuStageCamera.Framing framingFrom;
    private int framingLeft;

    /**
     * Advance the dummy one client tick: mirror the owner's equipment (the main hand only when the
     * clip keeps the item), tick the preview animation and the camera glide, and let the director
     * pick the next clip unless the stage is pinned or the camera editor is open.
     */
    void tick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer owner = mc.f_91074_;
        if (owner == null) {
            return;
        }
        StagePlayer stage = dummy(mc.f_91073_, owner);
        if (stage == null) {
            return;
        }
        boolean armed = MenuStageDirector.keepsItem(clip);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            stage.m_8061_(slot, slot == EquipmentSlot.MAINHAND && !armed
                    ? ItemStack.f_41583_
                    : owner.m_6844_(slot).m_41777_());
        }
        stage.f_19797_++;
        anim.tick();
        if (framingLeft > 0) {
            framingLeft--;
        }
        if (pinned || MenuCameraEditor.isEnabled()) {
            return;
        }
        ResourceLocation next = director.tick(hasSword(owner));
        if (next != null) {
            cut(next, director.fade());
        }
    }

    /** Cut the preview to {@code next}, gliding the camera from wherever it was. */
    private void cut(ResourceLocation next, int fadeTicks) {
        framingFrom = framing(1.0f);
        framingLeft = FRAMING_TICKS;
        clip = next;
        anim.play(clip, fadeTicks);
    }

    /** Live framing with the clip-change glide applied (ease in/out over {@link #FRAMING_TICKS}). */
    private MenuStageCamera.Framing framing(float partialTick) {
        MenuStageCamera.Framing target = MenuStageCamera.get(clip);
        if (framingFrom == null || framingLeft <= 0) {
            return target;
        }
        float left = Math.max(0.0F, framingLeft - partialTick);
        float t = 1.0F - left / FRAMING_TICKS;
        return MenuStageCamera.lerp(framingFrom, target, t * t * (3.0F - 2.0F * t));
    }

    private static boolean hasSword(LocalPlayer owner) {
        return owner.m_21205_().m_41720_() instanceof SwordItem;
    }

    /** Draw the dummy and its ground shadow into the stage window. */
    void render(GuiGraphics g, MenuCanvas canvas) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer owner = mc.f_91074_;
        if (owner == null) {
            return;
        }
        StagePlayer stage = dummy(mc.f_91073_, owner);
        if (stage == null) {
            return;
        }
        float partialTick = mc.m_91296_();
        MenuStageCamera.Framing framing = framing(partialTick);
        // Face the camera (180 degrees) plus the framing's yaw; body and head turn together.
        stage.m_146922_(180.0F + framing.yaw());
        stage.f_19859_ = stage.m_146908_();
        stage.f_20883_ = stage.m_146908_();
        stage.f_20884_ = stage.m_146908_();
        stage.f_20885_ = stage.m_146908_();
        stage.f_20886_ = stage.m_146908_();
        stage.m_146926_(0.0F);
        stage.f_19860_ = 0.0F;

        float height = stage.m_20206_();
        int scale = Math.max(1, Math.round(canvas.px(MenuLayout.PLAYER_H) * framing.scale() / height));
        // Base-px anchor shifted by the authored framing.
        int centerX = MenuLayout.PLAYER_X + MenuLayout.PLAYER_W / 2 + framing.dx();
        int feetY = MenuLayout.PLAYER_Y + MenuLayout.PLAYER_H + framing.dy();

        // Clip everything to the stage window.
        canvas.scissor(g, MenuLayout.STAGE_X, MenuLayout.STAGE_Y, MenuLayout.STAGE_W, MenuLayout.STAGE_H);
        drawContactShadow(g, canvas, centerX, feetY, framing.scale());

        g.m_280262_();
        drawCharacter(g, stage, canvas.x(centerX), canvas.y(feetY), scale, framing.pitch(), framing.roll(),
                partialTick);
        g.m_280618_();

        // Clear depth so the character's depth values don't affect what is drawn afterwards.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
    }

    /** A soft two-step ellipse at the feet. */
    private void drawContactShadow(GuiGraphics g, MenuCanvas canvas, int centerX, int feetY, float scale) {
        int w = Math.round(SHADOW_W * scale);
        int h = Math.round(SHADOW_H * scale);
        ellipse(g, canvas, centerX, feetY, w, h, SHADOW_OUTER);
        ellipse(g, canvas, centerX, feetY, w * 3 / 5, h * 3 / 5, SHADOW_INNER);
    }

    /** One solid ellipse drawn as one-pixel row spans. */
    private void ellipse(GuiGraphics g, MenuCanvas canvas, int centerX, int centerY, int w, int h, int argb) {
        int halfH = Math.max(1, h / 2);
        for (int row = -halfH; row <= halfH; row++) {
            double t = (double) row / halfH;
            int halfW = (int) Math.round((w / 2.0) * Math.sqrt(Math.max(0.0, 1.0 - t * t)));
            if (halfW > 0) {
                canvas.fill(g, centerX - halfW, centerY + row, halfW * 2, 1, argb);
            }
        }
    }

    /**
     * Draw the character at the given anchor with its own key and fill lights and the tint, then
     * restore the shader colour, the entity shadow setting and the GUI lighting.
     */
    private void drawCharacter(GuiGraphics g, RemotePlayer stage, int centerX, int feetY, int scale, float pitch,
            float roll, float partialTick) {
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(centerX, feetY, 50.0f);
        pose.m_252931_(new Matrix4f().scaling(scale, scale, -scale));
        // Turn upright for screen space, then apply the framing's roll and pitch.
        pose.m_252781_(new Quaternionf().rotateZ((float) Math.PI + (float) Math.toRadians(roll))
                .rotateX((float) Math.toRadians(-pitch)));
        Lighting.m_166384_();
        RenderSystem.setShaderLights(KEY_LIGHT, FILL_LIGHT);
        RenderSystem.setShaderColor(TINT_R, TINT_G, TINT_B, 1.0f);
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        dispatcher.m_114468_(false);
        RenderSystem.runAsFancy(() -> dispatcher.m_114384_(stage, 0.0, 0.0, 0.0, 0.0f, partialTick, pose,
                g.m_280091_(), 15728880));
        g.m_280262_();
        dispatcher.m_114468_(true);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        pose.m_85849_();
        Lighting.m_84931_();
    }

    /** Lazily create (and re-create on level or owner change) the dummy. Null without a level. */
    private StagePlayer dummy(ClientLevel level, LocalPlayer owner) {
        if (level == null) {
            return null;
        }
        if (dummy == null || dummy.m_9236_() != level || !dummy.m_20148_().equals(owner.m_20148_())) {
            dummy = new StagePlayer(level, owner);
            anim = new PreviewAnimStack(dummy);
            pinned = false;
            framingFrom = null;
            framingLeft = 0;
            clip = director.begin(hasSword(owner));
            anim.play(clip, director.fade());
        } else {
            dummy.bind(owner);
        }
        return dummy;
    }

    /** The dummy: a remote player that takes its skin, cape, model parts and arm from the owner. */
    private static final class StagePlayer extends RemotePlayer {
        private LocalPlayer owner;

        private StagePlayer(ClientLevel level, LocalPlayer owner) {
            super(level, owner.m_36316_());
            this.owner = owner;
        }

        private void bind(LocalPlayer owner) {
            this.owner = owner;
        }

        @Override public boolean m_108559_() { return owner.m_108559_(); }
        @Override public ResourceLocation m_108560_() { return owner.m_108560_(); }
        @Override public String m_108564_() { return owner.m_108564_(); }
        @Override public boolean m_108555_() { return owner.m_108555_(); }
        @Override public ResourceLocation m_108561_() { return owner.m_108561_(); }
        @Override public boolean m_108562_() { return owner.m_108562_(); }
        @Override public ResourceLocation m_108563_() { return owner.m_108563_(); }
        /** The owner's shown model parts. */
        @Override public boolean m_36170_(PlayerModelPart part) { return owner.m_36170_(part); }
        @Override public HumanoidArm m_5737_() { return owner.m_5737_(); }
    }

    /** The active preview clip. */
    ResourceLocation current() {
        return clip;
    }

    /** Pin {@code animId} on the dummy. */
    void show(ResourceLocation animId) {
        if (dummy == null) {
            return;
        }
        pinned = true;
        framingFrom = null;
        framingLeft = 0;
        clip = animId;
        anim.play(clip, 1);
    }

    /** Drop the dummy and its animation. */
    void close() {
        dummy = null;
        anim = null;
        clip = null;
    }
}
