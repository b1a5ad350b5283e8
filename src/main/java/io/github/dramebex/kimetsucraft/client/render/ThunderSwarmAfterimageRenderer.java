package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import io.github.dramebex.kimetsucraft.entity.DemonSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * サンダースウォーム／霹靂一閃・六連の残像を、プレイヤーの見た目に似たティント付きで描画する。
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderSwarmAfterimageRenderer extends EntityRenderer<ThunderSwarmAfterimageEntity> {
    /**
     * Animation ids for the player copy; findAnimation first tries the full path and then only its
     * last segment in the same namespace.
     */
    private static final ResourceLocation SWARM_COPY_ANIMATION =
            new ResourceLocation("kimetsucraft", "flame/unknowing_fire");
    private static final ResourceLocation SIXFOLD_COPY_ANIMATION =
            new ResourceLocation("kimetsucraft", "thunder/thunderclap_and_flash_dash");
    /**
     * Playback rate handed to SpeedModifier, so swarm copies play faster than the sixfold copy.
     */
    private static final float SWARM_COPY_ANIMATION_SPEED = 1.2f;
    private static final float SIXFOLD_COPY_ANIMATION_SPEED = 0.75f;
    /**
     * Highest possible priority, so the copy layer is added above every other layer on the owner's
     * stack while the afterimage draws.
     */
    private static final int COPY_ANIMATION_PRIORITY = Integer.MAX_VALUE;
    /** 通常（金）バリアントの色。 */
    private static final float[] SWARM_GOLD = {1.00f, 1.00f, 0.00f};
    /** 青バリアントの色。 */
    private static final float[] SWARM_BLUE = {0.00f, 0.68f, 1.00f};
    /**
     * Sixfold tints; TintedVertexConsumer multiplies each vertex colour channel by these factors.
     */
    private static final float[] SIXFOLD_GOLD = {1.00f, 0.90f, 0.18f};
    private static final float[] SIXFOLD_BLUE = {0.18f, 0.68f, 1.00f};
    /**
     * Peak alpha, reached between the fade-in and fade-out ramps in afterimageAlpha.
     */
    private static final float SWARM_MAX_ALPHA = 0.80f;
    private static final float SIXFOLD_MAX_ALPHA = 0.48f;
    /**
     * Static and shared by all renderer instances; it is true only while an owner draw is in
     * progress.
     */
    private static boolean renderingAfterimage;
    /**
     * If CopyAnimationState.create returns null, computeIfAbsent stores nothing, so the lookup is
     * tried again on the next frame.
     */
    private final Map<Integer, CopyAnimationState> copyAnimations = new HashMap<>();
    private final Map<Integer, DemonSlayerNpcEntity> npcCopies = new HashMap<>();
    /**
     * Level the two caches belong to; when it changes, prepareCopyCaches empties both maps.
     */
    private Level animationLevel;

    public ThunderSwarmAfterimageRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(ThunderSwarmAfterimageEntity entity, float yaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        LivingEntity owner = entity.getOwner();
        // Nothing is drawn when the owner is null or fails the m_6084_ check.
        if (owner == null || !owner.m_6084_()) return;

        Minecraft mc = Minecraft.m_91087_();
        // For an NPC owner, the cached copy is drawn and receives this afterimage's tick count and
        // technique animation; any other owner is drawn directly.
        LivingEntity renderedOwner = owner instanceof DemonSlayerNpcEntity npc ? npcCopyFor(entity, npc) : owner;
        // Unchecked cast, so the owner's renderer accepts a LivingEntity argument.
        EntityRenderer<? super LivingEntity> ownerRenderer =
                (EntityRenderer<? super LivingEntity>) mc.m_91290_().m_114382_(renderedOwner);
        // Texture that AfterimageBufferSource uses when it replaces the first buffer request.
        ResourceLocation ownerTexture = ownerRenderer.m_5478_(renderedOwner);
        // Blends the real owner's two body-rotation fields by partialTicks, even when an NPC copy
        // is the entity being drawn.
        float yBodyRot = Mth.m_14189_(partialTicks, owner.f_20884_, owner.f_20883_);
        float alpha = afterimageAlpha(entity, partialTicks);
        // Very faint frames, such as age 0 where fade-in is 0, return before any animation layer
        // is added.
        if (alpha <= 0.001f) return;
        boolean blueVariant = ThunderVariant.of(owner) == ThunderVariant.BLUE;
        float[] tint = entity.isSixfoldMode()
                ? (blueVariant ? SIXFOLD_BLUE : SIXFOLD_GOLD)
                : (blueVariant ? SWARM_BLUE : SWARM_GOLD);
        float tintR = tint[0];
        float tintG = tint[1];
        float tintB = tint[2];
        AnimationStack ownerAnimationStack = null;
        CopyAnimationState copyAnimation = null;
        // Only client players have an animation layer; if no copy animation was found, nothing is
        // added and nothing is removed later.
        if (owner instanceof AbstractClientPlayer abstractPlayer) {
            ownerAnimationStack = PlayerAnimationAccess.getPlayerAnimLayer(abstractPlayer);
            copyAnimation = copyAnimationFor(entity);
            if (copyAnimation != null) {
                ownerAnimationStack.addAnimLayer(COPY_ANIMATION_PRIORITY, copyAnimation.animation);
            }
        }

        poseStack.m_85836_();
        // Angle is the owner body yaw minus the afterimage's stored yaw; for example, 90 and 30
        // give 60.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yBodyRot - entity.getRenderYaw()));
        // Sixfold copies are also tilted by their render pitch around a pivot at half the owner's
        // height. The code moves up, rotates, then moves back down, so a 1.8-tall owner pivots at
        // 0.9.
        if (entity.isSixfoldMode()) {
            float pitch = entity.getRenderPitch();
            float height = owner.m_20206_() * 0.5f;
            poseStack.m_85837_(0.0, height, 0.0);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
            poseStack.m_85837_(0.0, -height, 0.0);
        }

        // Set before the draw so name tags requested during it are denied; the finally block
        // resets it even if the draw throws.
        renderingAfterimage = true;
        try {
            // Passes a fixed light value instead of packedLight, so the afterimage's brightness
            // does not follow its surroundings. A new buffer source is made for each draw, so its
            // first-request flag starts fresh.
            ownerRenderer.m_7392_(renderedOwner, yBodyRot, partialTicks, poseStack,
                    new AfterimageBufferSource(buffer, ownerTexture, alpha, tintR, tintG, tintB),
                    15728880);
        } finally {
            if (ownerAnimationStack != null && copyAnimation != null) {
                // Removed right after the draw, so later draws of the real player do not show the
                // copy animation.
                ownerAnimationStack.removeLayer(copyAnimation.animation);
            }
            renderingAfterimage = false;
            poseStack.m_85849_();
        }
    }

    /**
     * Returns this afterimage's cached copy animation, moved forward to the afterimage's tick
     * count, or null when the animation is not registered.
     */
    private CopyAnimationState copyAnimationFor(ThunderSwarmAfterimageEntity entity) {
        Level level = entity.m_9236_();
        prepareCopyCaches(level);
        CopyAnimationState state = copyAnimations.computeIfAbsent(entity.m_19879_(),
                ignored -> CopyAnimationState.create(entity.isSixfoldMode()));
        if (state != null) {
            state.advanceTo(entity.f_19797_);
        }
        return state;
    }

    private DemonSlayerNpcEntity npcCopyFor(ThunderSwarmAfterimageEntity entity, DemonSlayerNpcEntity owner) {
        Level level = entity.m_9236_();
        prepareCopyCaches(level);
        DemonSlayerNpcEntity copy = npcCopies.computeIfAbsent(entity.m_19879_(), ignored -> {
            DemonSlayerNpcEntity created = new DemonSlayerNpcEntity(ModEntities.DEMON_SLAYER_NPC.get(), level);
            // Gives each copy a negative value derived from the afterimage id; for example, id 42
            // becomes -43 and id 0 becomes -1.
            created.m_20234_(-entity.m_19879_() - 1);
            if (owner.getProfile() != null) {
                created.setProfile(owner.getProfile().id());
            }
            // Started once, when the copy is created, with the afterimage lifetime plus two ticks
            // passed as one of its values.
            created.playTechniqueAnimation(
                    "thunderclap_and_flash_dash",
                    entity.getLifetimeTicks() + 2,
                    Integer.MAX_VALUE,
                    true);
            return created;
        });
        // Refreshed every frame: the tick count comes from the afterimage, and yaw, pitch and
        // body/head rotation fields come from the owner.
        copy.f_19797_ = entity.f_19797_;
        copy.m_146922_(owner.m_146908_());
        copy.f_19859_ = owner.f_19859_;
        copy.f_20883_ = owner.f_20883_;
        copy.f_20884_ = owner.f_20884_;
        copy.f_20885_ = owner.f_20885_;
        copy.f_20886_ = owner.f_20886_;
        copy.m_146926_(owner.m_146909_());
        copy.f_19860_ = owner.f_19860_;
        // Each equipment slot is set from the owner's item in that slot, passed through m_41777_.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            copy.m_8061_(slot, owner.m_6844_(slot).m_41777_());
        }
        return copy;
    }

    private void prepareCopyCaches(Level level) {
        if (animationLevel != level) {
            copyAnimations.clear();
            npcCopies.clear();
            animationLevel = level;
        }
        // Drops entries for afterimages the level no longer resolves, so the maps do not keep
        // entities that are gone.
        copyAnimations.keySet().removeIf(id -> level.m_6815_(id) == null);
        npcCopies.keySet().removeIf(id -> level.m_6815_(id) == null);
    }

    /**
     * Example with lifetime 10 in swarm mode (max 0.8): age 1 gives fade-in 0.5 and alpha 0.4. Age
     * 4 gives 0.8. Age 8.5 is 1.5 ticks from the end, so fade-out is 0.5 and alpha 0.4. Ages past
     * the lifetime give 0.
     */
    private static float afterimageAlpha(ThunderSwarmAfterimageEntity entity, float partialTicks) {
        float age = entity.f_19797_ + partialTicks;
        float ageFromEnd = entity.getLifetimeTicks() - age;
        float fadeIn = Mth.m_14036_(age / 2.0f, 0f, 1f);
        float fadeOut = Mth.m_14036_(ageFromEnd / 3.0f, 0f, 1f);
        float maxAlpha = entity.isSixfoldMode() ? SIXFOLD_MAX_ALPHA : SWARM_MAX_ALPHA;
        return maxAlpha * Math.min(fadeIn, fadeOut);
    }

    @Override
    public ResourceLocation m_5478_(ThunderSwarmAfterimageEntity entity) {
        LivingEntity owner = entity.getOwner();
        if (owner != null) {
            EntityRenderer<? super LivingEntity> renderer =
                    (EntityRenderer<? super LivingEntity>) Minecraft.m_91087_().m_91290_().m_114382_(owner);
            return renderer.m_5478_(owner);
        }
        return new ResourceLocation("minecraft", "textures/misc/white.png");
    }

    public static boolean isRenderingAfterimage() {
        return renderingAfterimage;
    }

    /**
     * Pairs a SpeedModifier that wraps a KeyframeAnimationPlayer with the number of ticks already
     * applied to it.
     */
    private static final class CopyAnimationState {
        private final SpeedModifier animation;
        private int animationTick;

        private CopyAnimationState(SpeedModifier animation) {
            this.animation = animation;
        }

        private static CopyAnimationState create(boolean sixfold) {
            ResourceLocation animationId = sixfold ? SIXFOLD_COPY_ANIMATION : SWARM_COPY_ANIMATION;
            float animationSpeed = sixfold ? SIXFOLD_COPY_ANIMATION_SPEED : SWARM_COPY_ANIMATION_SPEED;
            KeyframeAnimation data = findAnimation(animationId);
            // Null when neither the full id nor its short form is registered.
            if (data == null) return null;
            KeyframeAnimationPlayer player = new KeyframeAnimationPlayer(data);
            SpeedModifier speed = new SpeedModifier(animationSpeed);
            speed.setAnim(player);
            return new CopyAnimationState(speed);
        }

        private static KeyframeAnimation findAnimation(ResourceLocation animationId) {
            KeyframeAnimation data = PlayerAnimationRegistry.getAnimation(animationId);
            if (data != null) return data;

            // Fallback drops the directory part, so "thunder/thunderclap_and_flash_dash" is
            // retried as "thunderclap_and_flash_dash"; a path with no slash gives null.
            String path = animationId.m_135815_();
            int slash = path.lastIndexOf('/');
            if (slash < 0) return null;
            return PlayerAnimationRegistry.getAnimation(
                    new ResourceLocation(animationId.m_135827_(), path.substring(slash + 1)));
        }

        /**
         * Ticks once for each tick missed since the last call, so the pose follows the entity's
         * age whatever the frame rate; it does nothing when entityTick is not ahead.
         */
        private void advanceTo(int entityTick) {
            while (animationTick < entityTick) {
                animation.tick();
                animationTick++;
            }
        }
    }

    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onRenderName(RenderNameTagEvent event) {
        // Runs at HIGHEST priority and denies the tag only while an afterimage draw is active.
        if (renderingAfterimage) {
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
        }
    }

    /** 最初に要求されたバッファ（本体モデル）だけを半透明タイプに差し替え、全頂点にティントとアルファを掛ける。 */
    private static final class AfterimageBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;
        private final ResourceLocation texture;
        private final float alpha;
        private final float red;
        private final float green;
        private final float blue;
        /**
         * Per instance: the first request is replaced whatever render type was asked for.
         */
        private boolean modelBufferProvided;

        private AfterimageBufferSource(MultiBufferSource delegate, ResourceLocation texture, float alpha,
                                       float red, float green, float blue) {
            this.delegate = delegate;
            this.texture = texture;
            this.alpha = alpha;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            if (modelBufferProvided) {
                // Later requests keep their own render type but are still tinted and faded.
                return new TintedVertexConsumer(delegate.m_6299_(renderType), alpha, red, green, blue);
            }
            modelBufferProvided = true;
            return new TintedVertexConsumer(delegate.m_6299_(RenderType.m_110473_(texture)),
                    alpha, red, green, blue);
        }
    }

    /**
     * Passes every vertex call through unchanged, except the two colour calls, which are scaled by
     * the tint and alpha.
     */
    private static final class TintedVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final float alpha;
        private final float red;
        private final float green;
        private final float blue;

        private TintedVertexConsumer(VertexConsumer delegate, float alpha, float red, float green, float blue) {
            this.delegate = delegate;
            this.alpha = alpha;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Example: r 255 times red 0.68 rounds to 173, and a 255 times alpha 0.8 gives 204.
            delegate.m_6122_(
                    Math.round(r * red),
                    Math.round(g * green),
                    Math.round(b * blue),
                    Math.round(a * alpha));
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            // Same scaling as the per-vertex colour call, applied to this colour path.
            delegate.m_7404_(
                    Math.round(r * red),
                    Math.round(g * green),
                    Math.round(b * blue),
                    Math.round(a * alpha));
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }
}
