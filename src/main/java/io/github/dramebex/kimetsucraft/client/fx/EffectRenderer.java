/*
 * Draws every active effect instance as one textured quad in the world each frame. onRenderLevel
 * collects the level, camera, game time and partial tick, then passes each entry of
 * ClientEffectManager.active() to renderInstance. renderInstance uses the instance's EffectType to
 * pick the animation frame and UV rectangle, and it builds a camera-relative transform from the
 * anchor, the offsets, yaw, spin and billboarding. It then evaluates the size, alpha and tint at
 * the instance's normalized time. emitQuad writes the vertices with fixed full-bright light and an
 * upward normal.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderer for all active EffectInstance objects.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class EffectRenderer {
    private EffectRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once for each stage of every frame. Filtering to a single stage keeps
        // each effect from being drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Without a level there is no game time to animate against, so nothing is drawn.
        if (level == null) return;

        List<EffectInstance> effects = ClientEffectManager.active();
        if (effects.isEmpty()) return;

        PoseStack pose = event.getPoseStack();
        Camera cam = mc.f_91063_.m_109153_();

        Vec3 camPos = cam.m_90583_();
        float pt = event.getPartialTick();
        long gt = level.m_46467_();

        // All instances share this buffer source and are batched by render type. This method does
        // not end the batch itself, unlike FloatingTextRenderer.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();

        for (EffectInstance inst : effects) {
            renderInstance(inst, pose, buffers, camPos, gt, pt, cam);
        }
    }

    /**
     * Each call wraps its transform in its own push/pop on the shared pose stack, so one
     * instance's rotations never leak into the next. Every return path must restore the stack.
     */
    private static void renderInstance(EffectInstance e,
            PoseStack pose,
            MultiBufferSource buffers,
            Vec3 camPos,
            long gt, float pt,
            Camera cam) {
        EffectType t = e.type;

        int frameCount = t.totalFrames();
        // Elapsed time is counted in ticks and includes the partial tick, so frames advance
        // smoothly between ticks. Example: start 100, game time 110, partial 0.5 gives 10.5 ticks,
        // and at 0.5 frames per tick that is 5.25 frames, so frame 5.
        float elapsed = (gt + pt) - e.startGameTime;
        // A positive per-instance rate overrides the type's rate; a zero or negative override
        // falls back to the type.
        float fps = (e.fpsPerTickOverride > 0f) ? e.fpsPerTickOverride : t.fps(); // frames per game tick

        int frame;
        float framesAdvanced = elapsed * fps;
        
        if (frameCount <= 1) {
            frame = 0;
        } else if (t.loop()) {
            // Looping wraps around the frame count: 23.7 frames into a 10-frame loop floors to 23,
            // which gives frame 3. If the start time lies in the future, elapsed is negative and
            // the remainder is negative, which the next line shifts back into range.
            frame = Mth.m_14143_(framesAdvanced) % frameCount;
            if (frame < 0) frame += frameCount; // ensure positive
        } else {
            // Non-looping effects clamp the frame: they hold the last frame once the animation
            // ends and show frame 0 before it starts.
            frame = Mth.m_14045_(Mth.m_14143_(framesAdvanced), 0, frameCount - 1);
        }

        ResourceLocation tex = t.textureForFrame(frame);
        float u0, v0, u1, v1;
        // Folder sequences give each frame its own texture, so the full 0..1 UV range is used.
        if (t.usesFrameTextures()) {
            u0 = 0f;
            v0 = 0f;
            u1 = 1f;
            v1 = 1f;
        } else {
            // Sheet cells are read in row-major order. Example: 4 cols, 2 rows, frame 5 gives col
            // 1, row 1, so u runs 0.25..0.5 and v runs 0.5..1.0.
            int col = frame % t.cols();
            int row = frame / t.cols();
            u0 = (float)col / t.cols();
            v0 = (float)row / t.rows();
            u1 = u0 + 1f / t.cols();
            v1 = v0 + 1f / t.rows();
        }

        // Swapping u0 and u1 mirrors the sprite horizontally without changing the geometry.
        if (e.flipU) {
            float tmp = u0;
            u0 = u1;
            u1 = tmp;
        }

        pose.m_85836_();

        // Anchor position in world space, plus the optional fixed offset
        Vec3 worldPos = e.anchor.position(pt);
        Vec3 basePos = worldPos;

        // Offsets below this tiny threshold are skipped.
        if (e.offset.m_82556_() > 1e-6) {
            basePos = basePos.m_82549_(e.offset);
        }

        // Compute player spherical offset in world space (if enabled)
        Vec3 finalPos = basePos;
        // Orbits the effect around the anchor using only the anchor's yaw; pitch is held at 0, so
        // looking up or down does not move the effect. Because elevation is negated and dy is
        // negated again, a positive offsetPitchDeg raises the effect. Example: yaw 0, both offsets
        // 0, distance 2 gives dx 0, dy 0, dz 2.
        if (e.usePlayerSphericalOffset) {
            float playerYaw = e.anchor.yawDegrees(pt); // yaw in degrees
            float playerPitch = 0.0F;

            // Orbit angles in player-local space (yaw offset then pitch offset)
            float azimDeg = playerYaw + e.offsetYawDeg;
            float elevDeg = playerPitch - e.offsetPitchDeg;

            double yawRad = Math.toRadians(azimDeg);
            double pitchRad = Math.toRadians(elevDeg); // may be negative/positive degrees

            // World-space direction from yaw/pitch (Minecraft yaw: 0 = +Z)
            double cosP = Math.cos(pitchRad);
            double sinP = Math.sin(pitchRad);
            double dx = -Math.sin(yawRad) * cosP * e.offsetDistance;
            double dy = -sinP * e.offsetDistance;
            double dz = Math.cos(yawRad) * cosP * e.offsetDistance;

            finalPos = finalPos.m_82520_(dx, dy, dz);
        }

        // The pose stack from the event is centred on the camera, so world positions must be made
        // camera-relative before translating.
        Vec3 rel = finalPos.m_82546_(camPos);
        pose.m_85837_(rel.f_82479_, rel.f_82480_, rel.f_82481_);
        
        // Apply player rotation to keep effects aligned with player facing
        float anchorYawDeg = e.anchor.yawDegrees(pt);
        // The rotations below compose in this order: anchor yaw, static yaw, pitch, spin, then
        // billboard. Each one acts in the frame left by the ones before it, so reordering them
        // changes the result.
        if (anchorYawDeg != 0f) {
            // Rotate effect around the Y-axis to align with player's facing direction
            // Negate yaw to match player rotation direction
            pose.m_252781_(Axis.f_252436_.m_252977_(-anchorYawDeg));
        }
        
        // Apply static offsets AFTER player rotation (part of local space)
        if (e.yawOffsetDeg != 0f) {
            pose.m_252781_(Axis.f_252436_.m_252977_(-e.yawOffsetDeg));
        }
        
        if (e.pitchOffsetDeg != 0f) {
            pose.m_252781_(Axis.f_252529_.m_252977_(e.pitchOffsetDeg));
        }
        
        // The spin angle is the curve's current rate multiplied by the total elapsed ticks, not a
        // sum over time. Example: a rate of 9 after 10 ticks gives 90 degrees. A changing curve
        // therefore rescales the whole angle at once.
        float nt = e.normalizedTime(gt, pt);
        // interpret spinDegPerTick as degrees per game tick -> convert to elapsed ticks
        float spin = e.spinDegPerTick.eval(nt) * ((gt + pt) - e.startGameTime);
        if (spin != 0f) {
            // X and Z are chosen explicitly; every other axis value falls to Y.
            switch (t.spinAxis()) {
                case X -> pose.m_252781_(Axis.f_252529_.m_252977_(spin)); // X
                case Z -> pose.m_252781_(Axis.f_252403_.m_252977_(spin)); // Z
                default -> pose.m_252781_(Axis.f_252436_.m_252977_(spin));// Y
            }
        }

        if (t.billboard()) {
            // Applied last, this cancels only the camera's yaw around Y. The camera's pitch is not
            // compensated.
            pose.m_252781_(Axis.f_252436_.m_252977_(-cam.m_90590_()));
        }

        // A positive instance size wins over the type default, and the result is multiplied by the
        // scale curve. The 0.001 floor keeps the quad from collapsing to nothing. The quad spans
        // ±half on local X and Z at y 0, so it lies flat before the rotations above.
        float size = (e.baseSize > 0f ? e.baseSize : t.defaultBaseSize()) * e.scaleCurve.eval(nt);
        size = Math.max(0.001f, size);
        float half = size * 0.5f;

        float alpha = Mth.m_14036_(e.alphaCurve.eval(nt), 0f, 1f);
        // Nearly invisible effects skip drawing, but they still pop the pose they pushed.
        if (alpha <= 0.001f) {
            pose.m_85849_();
            return;
        }

        // tintColor is read as 0xRRGGBB and each channel is scaled by brightness. Channels can
        // exceed 1 and are clamped in emitQuad. Example: 0x80FF00 at brightness 1.5 gives r about
        // 0.75, g 1.5 (clamped to 255), b 0.
        float brightness = Math.max(0f, e.brightness);
        float r = (((e.tintColor >> 16) & 0xFF) / 255f) * brightness;
        float g = (((e.tintColor >> 8) & 0xFF) / 255f) * brightness;
        float b = ((e.tintColor & 0xFF) / 255f) * brightness;

        VertexConsumer vc;
        boolean manualBackface = false;
        // Emissive takes precedence over double-sided. Only the double-sided branch sets
        // manualBackface, so only that branch draws a second quad.
        if (e.emissive) {
            vc = buffers.m_6299_(RenderType.m_110488_(tex));
        } else if (t.doubleSided()) {
            vc = buffers.m_6299_(RenderType.m_110470_(tex));
            manualBackface = true;
        } else {
            vc = buffers.m_6299_(RenderType.m_110473_(tex));
        }

        emitQuad(pose, vc, -half, 0, -half, half, 0, half, r, g, b, alpha, u0, v0, u1, v1);

        if (manualBackface) {
            // Swapping the z corners reverses the winding, so the back face is drawn with the same
            // UVs and tint.
            emitQuad(pose, vc, -half, 0, half, half, 0, -half, r, g, b, alpha, u0, v0, u1, v1);
        }

        pose.m_85849_();
    }

    /**
     * Writes four vertices in the order (x0,z0), (x1,z0), (x1,z1), (x0,z1), with matching UV
     * corners. All four get the same color, overlay, light and a fixed upward normal, which is
     * passed through the pose's normal matrix.
     */
    private static void emitQuad(PoseStack pose, VertexConsumer vc,
            float x0, float y0, float z0,
            float x1, float y1, float z1,
            float r, float g, float b, float a,
            float u0, float v0, float u1, float v1) {
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f n = last.m_252943_();

        int overlay = OverlayTexture.f_118083_;
        int light = 15728880; // full-bright packed light
        // The packed light value is split into its low and high 16-bit halves, one per light
        // coordinate.
        int lu = light & 0xFFFF;
        int lv = (light >> 16) & 0xFFFF;

        // Float channels are turned into 0..255 and clamped, because brightness above 1 can push
        // them past 255.
        int cr = Mth.m_14045_((int)(r * 255f), 0, 255);
        int cg = Mth.m_14045_((int)(g * 255f), 0, 255);
        int cb = Mth.m_14045_((int)(b * 255f), 0, 255);
        int ca = Mth.m_14045_((int)(a * 255f), 0, 255);

        float nx = 0f, ny = 1f, nz = 0f;

        vc.m_252986_(m, x0, y0, z0)
            .m_6122_(cr, cg, cb, ca)
            .m_7421_(u0, v0)
            .m_86008_(overlay)
            .m_7120_(lu, lv)
            .m_252939_(n, nx, ny, nz)
            .m_5752_();
        vc.m_252986_(m, x1, y0, z0)
            .m_6122_(cr, cg, cb, ca)
            .m_7421_(u1, v0)
            .m_86008_(overlay)
            .m_7120_(lu, lv)
            .m_252939_(n, nx, ny, nz)
            .m_5752_();
        vc.m_252986_(m, x1, y1, z1)
            .m_6122_(cr, cg, cb, ca)
            .m_7421_(u1, v1)
            .m_86008_(overlay)
            .m_7120_(lu, lv)
            .m_252939_(n, nx, ny, nz)
            .m_5752_();
        vc.m_252986_(m, x0, y1, z1)
            .m_6122_(cr, cg, cb, ca)
            .m_7421_(u0, v1)
            .m_86008_(overlay)
            .m_7120_(lu, lv)
            .m_252939_(n, nx, ny, nz)
            .m_5752_();
    }
}
