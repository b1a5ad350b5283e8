package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: When the client receives this packet, it plays a particle effect bound to the entity.
 *
 * Dual-path system: the caster in first person sees fpEffectPath (first-person dedicated),
 * everyone else sees effectPath.
 *
 * effectPath   effect resource path, used for everyone except the caster in first person
 * fpEffectPath first-person dedicated effect path, or empty string to reuse effectPath
 * entityId     entity the effect is bound to
 * isCaster     true: the receiving client may use fpEffectPath
 * offset       offset relative to the entity
 * scale        effect scale
 * useHeadSpace true = offset is head-space, rotates with the entity; false = offset is world-space delta
 */
public class S2C_PlayEffekseerOnEntity {
    private final String effectPath;
    private final String fpEffectPath;
    private final int entityId;
    private final boolean isCaster;
    private final float scale;
    private final double offsetX;
    private final double offsetY;
    private final double offsetZ;
    private final boolean useHeadSpace;

    /**
     * @param offset offset relative to the entity (null = no offset)
     */
    public S2C_PlayEffekseerOnEntity(String effectPath, String fpEffectPath,
                                      int entityId, boolean isCaster, Vec3 offset,
                                      float scale, boolean useHeadSpace) {
        this(effectPath, fpEffectPath, entityId, isCaster,
             offset == null ? 0.0 : offset.f_82479_, offset == null ? 0.0 : offset.f_82480_,
             offset == null ? 0.0 : offset.f_82481_, scale, useHeadSpace);
    }

    public S2C_PlayEffekseerOnEntity(String effectPath, String fpEffectPath,
                                      int entityId, boolean isCaster,
                                      double offsetX, double offsetY, double offsetZ,
                                      float scale, boolean useHeadSpace) {
        this.effectPath = effectPath == null ? "" : effectPath;
        this.fpEffectPath = fpEffectPath == null ? "" : fpEffectPath;
        this.entityId = entityId;
        this.isCaster = isCaster;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.scale = scale;
        this.useHeadSpace = useHeadSpace;
    }

    public static void encode(S2C_PlayEffekseerOnEntity msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.effectPath);
        buf.m_130070_(msg.fpEffectPath);
        buf.m_130130_(msg.entityId);
        buf.writeBoolean(msg.isCaster);
        buf.writeFloat(msg.scale);
        buf.writeDouble(msg.offsetX);
        buf.writeDouble(msg.offsetY);
        buf.writeDouble(msg.offsetZ);
        buf.writeBoolean(msg.useHeadSpace);
    }

    public static S2C_PlayEffekseerOnEntity decode(FriendlyByteBuf buf) {
        String effectPath = buf.m_130277_();
        String fpEffectPath = buf.m_130277_();
        int entityId = buf.m_130242_();
        boolean isCaster = buf.readBoolean();
        float scale = buf.readFloat();
        double offsetX = buf.readDouble();
        double offsetY = buf.readDouble();
        double offsetZ = buf.readDouble();
        boolean useHeadSpace = buf.readBoolean();
        return new S2C_PlayEffekseerOnEntity(effectPath, fpEffectPath, entityId, isCaster, offsetX, offsetY, offsetZ, scale, useHeadSpace);
    }

    public static void handle(S2C_PlayEffekseerOnEntity msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ClientHandlers.apply(msg)
        ));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_PlayEffekseerOnEntity msg) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null) return;

            Entity entity = mc.f_91073_.m_6815_(msg.entityId);
            if (entity == null || !entity.m_6084_()) return;

            // First-person dedicated: caster receives + first-person camera + fpEffectPath is non-empty
            // → use fpEffectPath. Otherwise use effectPath.
            String effectToPlay = msg.effectPath;
            if (msg.isCaster && !msg.fpEffectPath.isEmpty()) {
                boolean isFirstPerson = mc.f_91066_.m_92176_().m_90612_();
                if (isFirstPerson) {
                    effectToPlay = msg.fpEffectPath;
                }
            }

            if (effectToPlay == null || effectToPlay.isEmpty()) return;

            // Spawn through AAA Particles with the offset, scale and offset space from the packet.
            AAAParticlesManager.spawnOnEntity(mc.f_91073_, effectToPlay, entity,
                new Vec3(msg.offsetX, msg.offsetY, msg.offsetZ), msg.scale, msg.useHeadSpace);
        }
    }
}
