/*
 * Draws each living entity's active marks as a centred row of textured quads that face the camera,
 * floating above its head. Two paths share the same layout code: the name-tag event draws icons
 * inside the entity's own pose, and the level-stage event redraws them for every loaded entity,
 * but only when the profile's mode is TEXT and topmost is set. The name-tag handler returns early
 * in that same case, so a given configuration uses only one of the two paths. Both paths read the
 * current profile from MarksRenderRegistry on every call, sort the marks by configured priority,
 * and pass each one to renderMarkIcon and then renderIcon, which emit the four vertices.
 */
package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.client.marks.MarksRenderProfile;
import io.github.dramebex.kimetsucraft.client.marks.MarksRenderRegistry;
import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarkInstance;
import io.github.dramebex.kimetsucraft.network.S2C_PlayerMarks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders mark icons above living entities.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerMarksRenderer {
    /**
     * Pulsing halo drawn behind THUNDER icons whose level is 5 or more, before the regular icon
     * texture.
     */
    private static final ResourceLocation THUNDER_CHARGED_GLOW =
            new ResourceLocation("kimetsucraft", "textures/markers/thunder_5_glow.png");

    private PlayerMarksRenderer() {}

    /**
     * Runs inside the entity's name-tag pose, so translations here are relative to the entity's
     * feet. Every early return comes before the pose push, which keeps the push and pop balanced.
     */
    @SubscribeEvent
    public static void onRenderName(RenderNameTagEvent e) {
        // Don't render mark icons during the afterimage pass.
        if (ThunderSwarmAfterimageRenderer.isRenderingAfterimage()) return;

        // Any LivingEntity passes this check, not only players.
        if (!(e.getEntity() instanceof LivingEntity player)) return;

        MarksRenderProfile profile = MarksRenderRegistry.get();
        // Topmost TEXT mode is drawn in the level-stage pass below, so skip the name-tag pass.
        if (profile.getRenderMode() == GameplayConfig.MarkerRenderMode.TEXT && profile.isTextTopmost()) return;

        // A distance of 0 or less turns the range check off. Otherwise the squared camera distance
        // is compared with maxDist², so 32 blocks means a limit of 1024.
        double maxDist = profile.getMaxDistance();
        if (maxDist > 0) {
            Entity cam = Minecraft.m_91087_().m_91288_();
            if (cam != null && cam.m_20280_(player) > maxDist * maxDist) return;
        }

        if (profile.isHideWhenSneaking() && player.m_6047_()) return;

        // Marks are looked up by the entity's UUID in client-side state, and entities with no
        // marks draw nothing.
        Map<MarkId, MarkInstance> map = S2C_PlayerMarks.ClientMarksState.get(player.m_20148_());
        if (map.isEmpty()) return;

        PoseStack pose = e.getPoseStack();
        MultiBufferSource buffers = e.getMultiBufferSource();
        double yOff = profile.getYOffset();

        // Start just below the entity's top
        pose.m_85836_();
        // The anchor sits 0.4 blocks under the top of the bounding box, before the configured
        // offset is added.
        pose.m_85837_(0, player.m_20206_() - 0.4, 0);
        // Apply the configured vertical offset
        pose.m_85837_(0, yOff, 0);
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        // Rotating by the dispatcher's camera orientation makes the flat quads always face the
        // viewer.
        pose.m_252781_(dispatcher.m_253208_());
        // One icon unit becomes 0.025 blocks. The negative x and y factors flip the axes, so
        // negative y values in the layout land above the anchor.
        pose.m_85841_(-0.025f, -0.025f, 0.025f);

        // Sort by priority desc
        List<Map.Entry<MarkId, MarkInstance>> entries = new ArrayList<>(map.entrySet());
        // Higher priority goes first, on the left. List.sort is stable, so marks with equal
        // priority keep the map's iteration order.
        entries.sort((a, b) -> Integer.compare(priorityOf(b.getKey()), priorityOf(a.getKey())));

        int n = entries.size();
        float baseSize = (float) profile.getIconSize();
        float size = baseSize * 3f;
        float spacing = (float) profile.getIconSpacing();
        // The row is centred on the anchor. For example, with icon size 1 and spacing 1, three
        // marks give size 3 and totalW = 3·3 + 2·1 = 11, so startX = -5.5 and the icons start at x
        // = -5.5, -1.5 and 2.5.
        float totalW = n > 0 ? n * size + (n - 1) * spacing : 0f;
        float startX = -totalW * 0.5f;
        float gap = 2f;
        // The icons' top edge sits gap + size above a 9-unit band, which is -14 when size is 3;
        // after the y flip, this puts the row above that band.
        float baseY = -9f - gap - size;

        for (int i = 0; i < n; i++) {
            Map.Entry<MarkId, MarkInstance> entry = entries.get(i);
            ResourceLocation tex = entry.getKey().textureForLevel(entry.getValue().level());
            float x = startX + i * (size + spacing);
            renderMarkIcon(pose, buffers, player, entry.getKey(), entry.getValue().level(), tex, x, baseY, size);
        }

        // Pops the pose pushed above so the name-tag renderer gets back its original transform.
        pose.m_85849_();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage is handled, so each frame draws the icons once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        MarksRenderProfile profile = MarksRenderRegistry.get();
        if (profile.getRenderMode() != GameplayConfig.MarkerRenderMode.TEXT) return;
        if (!profile.isTextTopmost()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        PoseStack pose = event.getPoseStack();
        // Uses the client's shared buffer source instead of an event-supplied one, which is why it
        // is flushed explicitly at the end.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        // Every loaded entity is visited. The filters below match onRenderName's: living, in
        // range, not sneaking, has marks.
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof LivingEntity player)) continue;

            double maxDist = profile.getMaxDistance();
            if (maxDist > 0) {
                Entity cam = mc.m_91288_();
                if (cam != null && cam.m_20280_(player) > maxDist * maxDist) continue;
            }

            if (profile.isHideWhenSneaking() && player.m_6047_()) continue;

            Map<MarkId, MarkInstance> map = S2C_PlayerMarks.ClientMarksState.get(player.m_20148_());
            if (map.isEmpty()) continue;

            pose.m_85836_();
            double yOff = profile.getYOffset();
            // The partial tick blends each entity's previous and current positions, so icons
            // follow the rendered body and do not step between ticks.
            float pt = mc.m_91296_();
            double px = Mth.m_14139_(pt, player.f_19854_, player.m_20185_());
            double py = Mth.m_14139_(pt, player.f_19855_, player.m_20186_());
            double pz = Mth.m_14139_(pt, player.f_19856_, player.m_20189_());
            Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
            // This event's pose starts at the camera, so the entity's world position minus the
            // camera position puts the anchor at the entity.
            pose.m_85837_(px - camPos.f_82479_, py - camPos.f_82480_, pz - camPos.f_82481_);
            // This is the same offset that onRenderName applies in two steps: height minus 0.4
            // plus the configured y offset.
            pose.m_85837_(0, player.m_20206_() - 0.4 + yOff, 0);
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            pose.m_252781_(dispatcher.m_253208_());
            pose.m_85841_(-0.025f, -0.025f, 0.025f);

            List<Map.Entry<MarkId, MarkInstance>> entries = new ArrayList<>(map.entrySet());
            entries.sort((a, b) -> Integer.compare(priorityOf(b.getKey()), priorityOf(a.getKey())));

            int n = entries.size();
            float baseSize = (float) profile.getIconSize();
            float size = baseSize * 3f;
            float spacing = (float) profile.getIconSpacing();
            float totalW = n > 0 ? n * size + (n - 1) * spacing : 0f;
            float startX = -totalW * 0.5f;
            float gap = 2f;
            float baseY = -9f - gap - size;

            for (int i = 0; i < n; i++) {
                Map.Entry<MarkId, MarkInstance> entry = entries.get(i);
                ResourceLocation tex = entry.getKey().textureForLevel(entry.getValue().level());
                float x = startX + i * (size + spacing);
                renderMarkIcon(pose, buffers, player, entry.getKey(), entry.getValue().level(), tex, x, baseY, size);
            }

            pose.m_85849_();
        }
        // Flushes once, after all entities are queued, so every icon quad is drawn in this stage.
        buffers.m_109911_();
    }

    /**
     * Draws one mark. High-level THUNDER first gets a larger glow quad behind the icon, and the
     * icon itself is always drawn at full alpha.
     */
    private static void renderMarkIcon(PoseStack pose, MultiBufferSource buffers, LivingEntity player,
                                       MarkId mark, int level, ResourceLocation tex,
                                       float x, float y, float size) {
        if (mark == MarkId.THUNDER && level >= 5) {
            float time = player.f_19797_ + Minecraft.m_91087_().m_91296_();
            // The sine is remapped into the range 0 to 1. At 0.22 radians per tick, one cycle
            // takes about 28.6 ticks.
            float wave = 0.5f + 0.5f * Mth.m_14031_(time * 0.22f);
            // The glow grows by 4% to 14% of the icon size; with size 3 it is 0.12 to 0.42 units
            // larger.
            float expansion = size * (0.04f + wave * 0.1f);
            // Glow alpha swings between 45 and 135 in step with the expansion.
            int glowAlpha = 45 + Math.round(wave * 90f);
            // Shifting by half the expansion on each axis keeps the enlarged glow centred on the
            // icon.
            renderIcon(pose, buffers, player, THUNDER_CHARGED_GLOW,
                    x - expansion * 0.5f, y - expansion * 0.5f,
                    size + expansion, size + expansion, glowAlpha, true);
        }
        renderIcon(pose, buffers, player, tex, x, y, size, size, 255, false);
    }

    /**
     * Emits one textured quad in the current pose. The mode is read from the profile again here,
     * so the render type and the normal follow the live config.
     */
    private static void renderIcon(PoseStack pose, MultiBufferSource buffers, LivingEntity player,
                                   ResourceLocation tex, float x, float y, float w, float h, int alpha,
                                   boolean forceFullBright) {
        float z = 0f;
        MarksRenderProfile profile = MarksRenderRegistry.get();
        var mode = profile.getRenderMode();

        // Per-mode render type
        VertexConsumer vc;
        if (mode == GameplayConfig.MarkerRenderMode.TEXT) {
            // TEXT and CUTOUT each get their own render type. PARTICLE and any other mode share
            // the third type below.
            vc = buffers.m_6299_(RenderType.m_110500_(tex));
        } else if (mode == GameplayConfig.MarkerRenderMode.CUTOUT) {
            vc = buffers.m_6299_(RenderType.m_110452_(tex));
        } else if (mode == GameplayConfig.MarkerRenderMode.PARTICLE) {
            vc = buffers.m_6299_(RenderType.m_110473_(tex));
        } else {
            vc = buffers.m_6299_(RenderType.m_110473_(tex));
        }

        PoseStack.Pose last = pose.m_85850_();
        Matrix4f mat = last.m_252922_();
        Matrix3f nrm = last.m_252943_();

        // Full bright, or light sampled at the icon's height
        int light;
        boolean constant = forceFullBright || profile.isConstantLight();
        if (constant) {
            // This packed value splits through the masks below into lu = 240 and lv = 240, both at
            // their full values.
            light = 15728880;
        } else {
            double yOffBlocks = profile.getYOffset();
            // Light is sampled at the block at the top of the head plus the configured y offset,
            // so lit icons match their surroundings at that height.
            BlockPos lp = BlockPos.m_274561_(player.m_20185_(),
                    player.m_20186_() + player.m_20206_() + yOffBlocks, player.m_20189_());
            light = LevelRenderer.m_109541_(player.m_9236_(), lp);
        }

        int lu = light & 0xFFFF;
        int lv = (light >> 16) & 0xFFFF;

        // Per-mode normal
        float nx = 0f, ny = 0f, nz = 1f;
        if (mode == GameplayConfig.MarkerRenderMode.PARTICLE) {
            // In PARTICLE mode the normal is zeroed on every vertex.
            nx = 0f; ny = 0f; nz = 0f;
        }

        float boost = (float) profile.getColorBoost();
        // Each channel is 255·boost, capped at 255: a boost of 0.5 gives 128, and a boost of 1.2
        // gives 306, which is capped to 255. All three channels are equal, so the boost dims or
        // keeps brightness without tinting.
        int cr = Math.min(255, Math.round(255f * boost));
        int cg = Math.min(255, Math.round(255f * boost));
        int cb = Math.min(255, Math.round(255f * boost));

        // The corners go bottom-left, bottom-right, top-right, top-left in local units, and v = 1
        // sits at y + h. Once the scale flips y, v = 0 ends up at the top on screen.
        vc.m_252986_(mat, x, y + h, z).m_6122_(cr, cg, cb, alpha)
                .m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_7120_(lu, lv)
                .m_252939_(nrm, nx, ny, nz).m_5752_();
        vc.m_252986_(mat, x + w, y + h, z).m_6122_(cr, cg, cb, alpha)
                .m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_7120_(lu, lv)
                .m_252939_(nrm, nx, ny, nz).m_5752_();
        vc.m_252986_(mat, x + w, y, z).m_6122_(cr, cg, cb, alpha)
                .m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_7120_(lu, lv)
                .m_252939_(nrm, nx, ny, nz).m_5752_();
        vc.m_252986_(mat, x, y, z).m_6122_(cr, cg, cb, alpha)
                .m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_7120_(lu, lv)
                .m_252939_(nrm, nx, ny, nz).m_5752_();
    }

    /**
     * Looks up each mark's configured priority, with no fallback. The switch covers ten constants,
     * and a higher value sorts earlier in the row.
     */
    private static int priorityOf(MarkId id) {
        return switch (id) {
            case ROOT -> GameplayConfig.COMMON.marksRootPriority.get();
            case SILENCE -> GameplayConfig.COMMON.marksSilencePriority.get();
            case SUPER_ARMOR -> GameplayConfig.COMMON.marksSuperArmorPriority.get();
            case INVULNERABLE -> GameplayConfig.COMMON.marksInvulnerablePriority.get();
            case FIRE -> GameplayConfig.COMMON.marksFirePriority.get();
            case THUNDER -> GameplayConfig.COMMON.marksThunderPriority.get();
            case IMMUNITY -> GameplayConfig.COMMON.marksImmunityPriority.get();
            case STASIS -> GameplayConfig.COMMON.marksStasisPriority.get();
            case PRIORITY_SHIELD -> GameplayConfig.COMMON.marksPriorityShieldPriority.get();
            case ATTACK_PRIORITY -> GameplayConfig.COMMON.marksAttackPriorityPriority.get();
        };
    }
}
