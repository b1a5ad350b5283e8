/*
 * Carries a request from the server to show a visual effect, anchored either to an entity or to a
 * fixed world position, along with its animation settings (scale and alpha ramps, spin, base size,
 * rotation axis, offsets, frame rate, look offsets, spherical offset, UV flip and emissive flag).
 * Servers build it with the constructors or the entityWithParams/positionWithParams factories.
 * encode writes it, decode rebuilds it in exactly the same field order, and handle queues the
 * client-side apply step. That step resolves the effect type, applies the global sheet style to
 * dynamic types, fills in a missing start time or duration, and registers an EffectInstance with
 * ClientEffectManager.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.fx.ClientEffectManager;
import io.github.dramebex.kimetsucraft.client.fx.EffectAnchor;
import io.github.dramebex.kimetsucraft.client.fx.EffectInstance;
import io.github.dramebex.kimetsucraft.client.fx.EffectType;
import io.github.dramebex.kimetsucraft.client.fx.ParamCurve;
import io.github.dramebex.kimetsucraft.client.fx.SheetFxGlobalProfile;
import io.github.dramebex.kimetsucraft.client.fx.SheetFxGlobalRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-to-client message that starts an effect. */
public class S2C_StartEffect {
    public enum AnchorKind { ENTITY, POSITION }

    public enum Axis { X, Y, Z }

    // Core payload
    private final ResourceLocation effectTypeId;
    private final AnchorKind kind;
    private final int entityId;          // valid if kind==ENTITY
    private final boolean followYaw;     // valid if kind==ENTITY
    private final Vec3 position;         // valid if kind==POSITION
    /**
     * A value of 0 means no fixed start: on apply the client substitutes its own current level
     * game time.
     */
    private final long startGameTime;
    /**
     * A value of zero or less means no fixed length: on apply the duration is derived from the
     * type's frame count and frame rate.
     */
    private final int durationTicks;

    // Optional params (ParamCurve start->end)
    private final float scaleStart, scaleEnd;     // size multiplier
    private final float alphaStart, alphaEnd;     // alpha [0..1]
    private final float spinDegPerTick;           // constant only
    private final float baseSize;                 // base size of the instance
    /**
     * When non-null, apply builds a copy of the effect type with this rotation axis. Decode always
     * reads an axis, so a received message carries one.
     */
    private final Axis axis;                      // override rotation axis
    private final float offsetX, offsetY, offsetZ; // local offset
    /**
     * Converted on apply into a per-tick frame rate of 1 / max(1, value). For example, 4 gives
     * 0.25 and 0.5 is clamped to 1.0. Zero or negative keeps the type's own rate.
     */
    private final float ticksPerFrame;            // override fps if > 0
    private final float yawOffsetDeg, pitchOffsetDeg; // look-direction offset
    /**
     * Selects which EffectInstance constructor apply uses. Only when true are the three spherical
     * values below passed on.
     */
    private final boolean usePlayerSphericalOffset;   // enable spherical offset override
    private final float offsetDistance, offsetYawDeg, offsetPitchDeg; // spherical offset params
    private final boolean flipU;                      // override flipU orientation
    /**
     * Combined with OR with the global profile's emissive flag for dynamic types, so false here
     * does not force non-emissive rendering.
     */
    private final boolean emissive; // whether this effect should use emissive rendering


    /** Basic constructor using defaults. */
    public S2C_StartEffect(ResourceLocation effectTypeId, int entityId, boolean followYaw,
                           long startGameTime, int durationTicks) {
        // Entity anchor with neutral settings: scale and alpha stay at 1, no spin, base size 0, Y
        // axis, no offsets, the type's own frame rate, and flipU and emissive off. The position
        // argument is never encoded for entity anchors.
        this(effectTypeId, AnchorKind.ENTITY, entityId, followYaw, Vec3.f_82478_, startGameTime, durationTicks,
                1f, 1f, 1f, 1f, 0f,
                0f, Axis.Y,
                0f, 0f, 0f,
                0f,  // ticksPerFrame
                0f, 0f,
                false, 0f, 0f, 0f, false, false
        );
    }

    public S2C_StartEffect(ResourceLocation effectTypeId, Vec3 position,
                           long startGameTime, int durationTicks) {
        // Position anchor with the same neutral settings as the entity constructor. The entity id
        // is -1 and followYaw is false; neither is sent on the wire for this anchor kind.
        this(effectTypeId, AnchorKind.POSITION, -1, false, position, startGameTime, durationTicks,
                1f, 1f, 1f, 1f, 0f,
                0f, Axis.Y,
                0f, 0f, 0f,
                0f,   // ticksPerFrame
                0f, 0f,
                false, 0f, 0f, 0f, false, false
        );
    }

    /**
     * Single point of construction for every public path and for decode. Values are stored as
     * given, with no range or null checks.
     */
    private S2C_StartEffect(ResourceLocation effectTypeId, AnchorKind kind, int entityId, boolean followYaw,
                            Vec3 position, long startGameTime, int durationTicks,
                            float scaleStart, float scaleEnd, float alphaStart, float alphaEnd,
                            float spinDegPerTick,
                            float baseSize,
                            Axis axis,
                            float offsetX, float offsetY, float offsetZ,
                            float ticksPerFrame,
                            float yawOffsetDeg, float pitchOffsetDeg,
                            boolean usePlayerSphericalOffset, float offsetDistance, float offsetYawDeg, float offsetPitchDeg, boolean flipU, boolean emissive) {
        this.effectTypeId = effectTypeId;
        this.kind = kind;
        this.entityId = entityId;
        this.followYaw = followYaw;
        this.position = position;
        this.startGameTime = startGameTime;
        this.durationTicks = durationTicks;

        this.scaleStart = scaleStart;
        this.scaleEnd = scaleEnd;
        this.alphaStart = alphaStart;
        this.alphaEnd = alphaEnd;
        this.spinDegPerTick = spinDegPerTick;

        this.baseSize = baseSize;
        this.axis = axis;

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;

        this.ticksPerFrame = ticksPerFrame;

        this.yawOffsetDeg = yawOffsetDeg;
        this.pitchOffsetDeg = pitchOffsetDeg;

        this.usePlayerSphericalOffset = usePlayerSphericalOffset;
        this.offsetDistance = offsetDistance;
        this.offsetYawDeg = offsetYawDeg;
        this.offsetPitchDeg = offsetPitchDeg;

        this.flipU = flipU;
        this.emissive = emissive;
    }

    // Helpers for the entity path
    public static S2C_StartEffect entityWithParams(ResourceLocation effectTypeId, int entityId, boolean followYaw,
                                                   long startGameTime, int durationTicks,
                                                   float scaleStart, float scaleEnd, float alphaStart, float alphaEnd,
                                                   float spinDegPerTick, float baseSize, Axis axis,
                                                   float offsetX, float offsetY, float offsetZ,
                                                   float ticksPerFrame, float yawOffsetDeg, float pitchOffsetDeg,
                                                   boolean usePlayerSphericalOffset, float offsetDistance, float offsetYawDeg, float offsetPitchDeg) {
        // Same as the full overload but with flipU and emissive set to false.
        return new S2C_StartEffect(effectTypeId, AnchorKind.ENTITY, entityId, followYaw, Vec3.f_82478_,
                startGameTime, durationTicks,
                scaleStart, scaleEnd, alphaStart, alphaEnd, spinDegPerTick,
                baseSize, axis, offsetX, offsetY, offsetZ,
                ticksPerFrame, yawOffsetDeg, pitchOffsetDeg,
                usePlayerSphericalOffset, offsetDistance, offsetYawDeg, offsetPitchDeg, false, false);
    }

    // Overload with flipU and emissive
    public static S2C_StartEffect entityWithParams(ResourceLocation effectTypeId, int entityId, boolean followYaw,
                                                   long startGameTime, int durationTicks,
                                                   float scaleStart, float scaleEnd, float alphaStart, float alphaEnd,
                                                   float spinDegPerTick, float baseSize, Axis axis,
                                                   float offsetX, float offsetY, float offsetZ,
                                                   float ticksPerFrame, float yawOffsetDeg, float pitchOffsetDeg,
                                                   boolean usePlayerSphericalOffset, float offsetDistance, float offsetYawDeg, float offsetPitchDeg, boolean flipU, boolean emissive) {
        return new S2C_StartEffect(effectTypeId, AnchorKind.ENTITY, entityId, followYaw, Vec3.f_82478_,
                startGameTime, durationTicks,
                scaleStart, scaleEnd, alphaStart, alphaEnd, spinDegPerTick,
                baseSize, axis, offsetX, offsetY, offsetZ,
                ticksPerFrame, yawOffsetDeg, pitchOffsetDeg,
                usePlayerSphericalOffset, offsetDistance, offsetYawDeg, offsetPitchDeg, flipU, emissive);
    }

    public static S2C_StartEffect positionWithParams(ResourceLocation effectTypeId, Vec3 pos,
                                                     long startGameTime, int durationTicks,
                                                     float scaleStart, float scaleEnd, float alphaStart, float alphaEnd,
                                                     float spinDegPerTick, float baseSize, Axis axis,
                                                     float offsetX, float offsetY, float offsetZ,
                                                     float ticksPerFrame, float yawOffsetDeg, float pitchOffsetDeg,
                                                     boolean usePlayerSphericalOffset, float offsetDistance, float offsetYawDeg, float offsetPitchDeg) {
        // Same as the full position overload but with flipU and emissive set to false.
        return new S2C_StartEffect(effectTypeId, AnchorKind.POSITION, -1, false, pos,
                startGameTime, durationTicks,
                scaleStart, scaleEnd, alphaStart, alphaEnd, spinDegPerTick,
                baseSize, axis, offsetX, offsetY, offsetZ,
                ticksPerFrame, yawOffsetDeg, pitchOffsetDeg,
                usePlayerSphericalOffset, offsetDistance, offsetYawDeg, offsetPitchDeg, false, false);
    }

    // Overload with flipU and emissive
    public static S2C_StartEffect positionWithParams(ResourceLocation effectTypeId, Vec3 pos,
                                                     long startGameTime, int durationTicks,
                                                     float scaleStart, float scaleEnd, float alphaStart, float alphaEnd,
                                                     float spinDegPerTick, float baseSize, Axis axis,
                                                     float offsetX, float offsetY, float offsetZ,
                                                     float ticksPerFrame, float yawOffsetDeg, float pitchOffsetDeg,
                                                     boolean usePlayerSphericalOffset, float offsetDistance, float offsetYawDeg, float offsetPitchDeg, boolean flipU, boolean emissive) {
        return new S2C_StartEffect(effectTypeId, AnchorKind.POSITION, -1, false, pos,
                startGameTime, durationTicks,
                scaleStart, scaleEnd, alphaStart, alphaEnd, spinDegPerTick,
                baseSize, axis, offsetX, offsetY, offsetZ,
                ticksPerFrame, yawOffsetDeg, pitchOffsetDeg,
                usePlayerSphericalOffset, offsetDistance, offsetYawDeg, offsetPitchDeg, flipU, emissive);
    }

    /**
     * The layout is: type id, anchor kind, duration, start time, then the anchor-specific block,
     * then the shared parameters. Any change here must be matched in decode or every later field
     * will be misread.
     */
    public static void encode(S2C_StartEffect msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.effectTypeId);
        buf.m_130068_(msg.kind);
        buf.m_130130_(msg.durationTicks);
        buf.m_130103_(msg.startGameTime);
        // Only the fields of the active anchor kind are written: entity id and followYaw, or three
        // doubles for the position.
        if (msg.kind == AnchorKind.ENTITY) {
            buf.m_130130_(msg.entityId);
            buf.writeBoolean(msg.followYaw);
        } else {
            buf.writeDouble(msg.position.f_82479_);
            buf.writeDouble(msg.position.f_82480_);
            buf.writeDouble(msg.position.f_82481_);
        }
        buf.writeFloat(msg.scaleStart);
        buf.writeFloat(msg.scaleEnd);
        buf.writeFloat(msg.alphaStart);
        buf.writeFloat(msg.alphaEnd);
        buf.writeFloat(msg.spinDegPerTick);
        buf.writeFloat(msg.baseSize);
        buf.m_130068_(msg.axis);
        buf.writeFloat(msg.offsetX);
        buf.writeFloat(msg.offsetY);
        buf.writeFloat(msg.offsetZ);
        buf.writeFloat(msg.ticksPerFrame);
        buf.writeFloat(msg.yawOffsetDeg);
        buf.writeFloat(msg.pitchOffsetDeg);
        buf.writeBoolean(msg.usePlayerSphericalOffset);
        buf.writeFloat(msg.offsetDistance);
        buf.writeFloat(msg.offsetYawDeg);
        buf.writeFloat(msg.offsetPitchDeg);
        buf.writeBoolean(msg.flipU);
        buf.writeBoolean(msg.emissive);
    }

    /**
     * The kind is read before the anchor block because it decides how many bytes that block takes.
     * Both branches then read the same shared tail in the same order as encode, since it comes
     * after the anchor block.
     */
    public static S2C_StartEffect decode(FriendlyByteBuf buf) {
        ResourceLocation id = buf.m_130281_();
        AnchorKind kind = buf.m_130066_(AnchorKind.class);
        int duration = buf.m_130242_();
        long start = buf.m_130258_();
        if (kind == AnchorKind.ENTITY) {
            int ent = buf.m_130242_();
            boolean follow = buf.readBoolean();
            float s0 = buf.readFloat();
            float s1 = buf.readFloat();
            float a0 = buf.readFloat();
            float a1 = buf.readFloat();
            float spin = buf.readFloat();
            float baseSize = buf.readFloat();
            Axis axis = buf.m_130066_(Axis.class);
            float ox = buf.readFloat();
            float oy = buf.readFloat();
            float oz = buf.readFloat();
            float tpf = buf.readFloat();
            float yawOff = buf.readFloat();
            float pitchOff = buf.readFloat();
            boolean useSpherical = buf.readBoolean();
            float dist = buf.readFloat();
            float oyaw = buf.readFloat();
            float opitch = buf.readFloat();
            boolean flipU = buf.readBoolean();
            boolean emissive = buf.readBoolean();
            // The position is not on the wire for entity anchors, so it is rebuilt from the same
            // Vec3 constant the entity constructors use.
            return new S2C_StartEffect(id, AnchorKind.ENTITY, ent, follow, Vec3.f_82478_,
                    start, duration, s0, s1, a0, a1, spin,
                    baseSize, axis, ox, oy, oz, tpf, yawOff, pitchOff,
                    useSpherical, dist, oyaw, opitch, flipU, emissive);
        } else {
            Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            float s0 = buf.readFloat();
            float s1 = buf.readFloat();
            float a0 = buf.readFloat();
            float a1 = buf.readFloat();
            float spin = buf.readFloat();
            float baseSize = buf.readFloat();
            Axis axis = buf.m_130066_(Axis.class);
            float ox = buf.readFloat();
            float oy = buf.readFloat();
            float oz = buf.readFloat();
            float tpf = buf.readFloat();
            float yawOff = buf.readFloat();
            float pitchOff = buf.readFloat();
            boolean useSpherical = buf.readBoolean();
            float dist = buf.readFloat();
            float oyaw = buf.readFloat();
            float opitch = buf.readFloat();
            boolean flipU = buf.readBoolean();
            boolean emissive = buf.readBoolean();
            // The entity id and followYaw are not sent for position anchors, so they are restored
            // to -1 and false, matching the public position paths.
            return new S2C_StartEffect(id, AnchorKind.POSITION, -1, false, pos,
                    start, duration, s0, s1, a0, a1, spin,
                    baseSize, axis, ox, oy, oz, tpf, yawOff, pitchOff,
                    useSpherical, dist, oyaw, opitch, flipU, emissive);
        }
    }

    /**
     * The netty thread only queues the work, which then runs on the main thread. DistExecutor runs
     * apply only on a client dist, so a server never loads the client effect classes. The packet
     * is marked handled straight away.
     */
    public static void handle(S2C_StartEffect msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Kept in a nested class marked client-only so that client types referenced here are resolved
     * only when apply actually runs.
     */
    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_StartEffect msg) {
            EffectType type = ClientEffectManager.getType(msg.effectTypeId);
            // If no registered type exists, a dynamically created type is tried. If that also
            // yields null, the message is dropped without any effect.
            if (type == null) {
                // Try dynamic fallback for on-the-fly rendering
                type = ClientEffectManager.getOrCreateDynamicType(msg.effectTypeId);
                if (type == null) return;
            }

            // Global sheet-fx style apply (tint/brightness/emissive)
            boolean usesGlobalSheetFxStyle = ClientEffectManager.isDynamicType(msg.effectTypeId);
            SheetFxGlobalProfile globalSheetFx = SheetFxGlobalRegistry.get();
            // Only dynamic types take the global tint and brightness. Registered types get white
            // (0xFFFFFF) and brightness 1.
            int tintColor = usesGlobalSheetFxStyle ? globalSheetFx.getTintColor() : 0xFFFFFF;
            float brightness = usesGlobalSheetFxStyle ? globalSheetFx.getBrightness() : 1.0f;
            boolean emissive = msg.emissive || (usesGlobalSheetFxStyle && globalSheetFx.isEmissive());

            // Entity anchors keep the id and followYaw, which are resolved later; position anchors
            // keep the decoded world point.
            EffectAnchor anchor = (msg.kind == AnchorKind.ENTITY)
                    ? new EffectAnchor.EntityAnchor(msg.entityId, msg.followYaw)
                    : new EffectAnchor.PositionAnchor(msg.position);

            // Scale eases between its endpoints and alpha changes linearly. Spin is always
            // constant, whatever endpoints are sent.
            ParamCurve scale = ParamCurve.easeInOut(msg.scaleStart, msg.scaleEnd);
            ParamCurve alpha = ParamCurve.linear(msg.alphaStart, msg.alphaEnd);
            ParamCurve spin = ParamCurve.constant(msg.spinDegPerTick);

            long start = msg.startGameTime;
            // A zero start is replaced by the client's current game time. If no level is loaded,
            // it stays 0.
            if (start == 0L) {
                ClientLevel lvl = Minecraft.m_91087_().f_91073_;
                if (lvl != null) start = lvl.m_46467_();
            }

            // Resolve a type variant using the overridden rotation axis
            EffectType effectiveType = type;
            if (msg.axis != null) {
                // Every property is copied unchanged except the rotation axis. The default arm
                // maps Y, the only remaining constant.
                effectiveType = new EffectType(
                        type.sheetTexture(), type.frameWidth(), type.frameHeight(),
                        type.cols(), type.rows(), type.frameTextures(), type.fps(),
                        type.billboard(), type.doubleSided(), type.depthWrite(), type.loop(),
                        switch (msg.axis) { case X -> EffectType.RotationAxis.X; case Z -> EffectType.RotationAxis.Z; default -> EffectType.RotationAxis.Y; },
                        type.defaultBaseSize()
                );
            }

            float baseSize = msg.baseSize;
            // Interpret ticksPerFrame as ticks-per-frame (smaller = faster). 0 => use type fps
            float fpsOverride = (msg.ticksPerFrame > 0.0f) ? (1.0f / Math.max(1.0f, msg.ticksPerFrame)) : 0.0f;
            int duration = msg.durationTicks;
            if (duration <= 0) {
                // The override is used when set, otherwise the type's fps(). The 1e-6 floor
                // prevents division by zero. For example, 16 frames at ticksPerFrame 4 gives
                // perTick 0.25 and duration ceil(16 / 0.25) = 64 ticks.
                float perTick = Math.max(1e-6f, fpsOverride > 0 ? fpsOverride : effectiveType.fps());
                duration = (int) Math.ceil(effectiveType.totalFrames() / perTick);
            }

            float localYaw = msg.yawOffsetDeg;
            float localPitch = msg.pitchOffsetDeg;
            Vec3 baseOffset = new Vec3(msg.offsetX, msg.offsetY, msg.offsetZ);
            EffectInstance inst;
            // The spherical variant adds distance, yaw and pitch with a true flag. The other
            // constructor omits them, so offsetDistance and the spherical angles are ignored when
            // the flag is false.
            if (msg.usePlayerSphericalOffset) {
                inst = new EffectInstance(effectiveType, anchor, start, duration,
                        scale, alpha, spin, baseSize,
                        baseOffset, fpsOverride, localYaw, localPitch, true,
                        msg.offsetDistance, msg.offsetYawDeg, msg.offsetPitchDeg, msg.flipU, tintColor, brightness, emissive);
            } else {
                inst = new EffectInstance(effectiveType, anchor, start, duration,
                        scale, alpha, spin, baseSize,
                        baseOffset, fpsOverride, localYaw, localPitch,
                        msg.flipU, tintColor, brightness, emissive);
            }
            // From here on ClientEffectManager owns the instance; this message keeps no reference
            // to it.
            ClientEffectManager.add(inst);
        }
    }
}
