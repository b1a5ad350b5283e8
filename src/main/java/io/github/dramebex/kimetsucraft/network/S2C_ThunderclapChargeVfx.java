/*
 * Builds, sends and applies one charge-VFX frame for a caster entity. The server makes a frame
 * through start, groundBurst or stop, encode writes it, decode rebuilds it on the client, and
 * handle passes it to the client thread. Only GROUND_BURST frames carry coordinates, so frame
 * length varies and both encode and decode branch on the action.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.ThunderclapChargeVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;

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
 * サーバー → クライアント: 霹靂一閃 チャージ VFX のライフサイクルイベントを通知。
 *
 * <p>3 系統のフレーム:</p>
 * <ul>
 *   <li>{@link Action#START} — チャージ開始: 術者の entity に VFX を開始。</li>
 *   <li>{@link Action#GROUND_BURST} — 発動: 指定地点に VFX を spawn。</li>
 *   <li>{@link Action#STOP} — チャージ中断 / 失敗時: entityId の VFX を停止。</li>
 * </ul>
 *
 * <p>クライアント側は {@link AAAParticlesManager} が利用不可の時 no-op (visual only)。</p>
 */
public class S2C_ThunderclapChargeVfx {

    public enum Action { START, GROUND_BURST, STOP }

    private final int entityId;
    private final Action action;
    private final ThunderVariant variant;
    private final double x, y, z;  // GROUND_BURST のみ使用

    private S2C_ThunderclapChargeVfx(int entityId, Action action, ThunderVariant variant,
                                     double x, double y, double z) {
        this.entityId = entityId;
        // A null action falls back to STOP and a null variant falls back to GOLD, so the switch in
        // apply and the VFX calls never see null.
        this.action = action != null ? action : Action.STOP;
        this.variant = variant != null ? variant : ThunderVariant.GOLD;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static S2C_ThunderclapChargeVfx start(int entityId, ThunderVariant variant) {
        return new S2C_ThunderclapChargeVfx(entityId, Action.START, variant, 0, 0, 0);
    }

    public static S2C_ThunderclapChargeVfx groundBurst(int entityId, Vec3 pos, ThunderVariant variant) {
        return new S2C_ThunderclapChargeVfx(entityId, Action.GROUND_BURST, variant,
                pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public static S2C_ThunderclapChargeVfx stop(int entityId) {
        // stop still carries GOLD because encode always writes a variant and decode always reads
        // one. The STOP branch on the client ignores it.
        return new S2C_ThunderclapChargeVfx(entityId, Action.STOP, ThunderVariant.GOLD, 0, 0, 0);
    }

    /**
     * Field order must match decode exactly: entity id, action, variant, then three doubles only
     * for GROUND_BURST. A START frame is therefore three doubles shorter than a GROUND_BURST
     * frame.
     */
    public static void encode(S2C_ThunderclapChargeVfx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130068_(msg.action);
        buf.m_130068_(msg.variant);
        if (msg.action == Action.GROUND_BURST) {
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.y);
            buf.writeDouble(msg.z);
        }
    }

    public static S2C_ThunderclapChargeVfx decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        Action action = buf.m_130066_(Action.class);
        ThunderVariant variant = buf.m_130066_(ThunderVariant.class);
        double x = 0, y = 0, z = 0;
        // The action has to be known before coordinates are read. Reading doubles for a START or
        // STOP frame would consume bytes past the end of the frame.
        if (action == Action.GROUND_BURST) {
            x = buf.readDouble();
            y = buf.readDouble();
            z = buf.readDouble();
        }
        return new S2C_ThunderclapChargeVfx(entityId, action, variant, x, y, z);
    }

    public static void handle(S2C_ThunderclapChargeVfx msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // enqueueWork moves the work off the network thread. The nested supplier only reaches
        // ClientHandlers when running on the client, so the client-only class is never touched on
        // a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_ThunderclapChargeVfx msg) {
            // The frame is dropped when the particle manager is unavailable or no client level is
            // loaded.
            if (!AAAParticlesManager.isAvailable()) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91073_ == null) return;

            switch (msg.action) {
                case START -> {
                    // Only START resolves the entity, and it skips an entity that is missing or
                    // fails m_6084_. GROUND_BURST and STOP pass the raw id, so they still run
                    // after the caster has left the level.
                    Entity entity = mc.f_91073_.m_6815_(msg.entityId);
                    if (entity == null || !entity.m_6084_()) return;
                    ThunderclapChargeVfx.start(entity, msg.variant);
                }
                case GROUND_BURST -> ThunderclapChargeVfx.spawnGround(
                        msg.entityId, new Vec3(msg.x, msg.y, msg.z), msg.variant);
                case STOP -> ThunderclapChargeVfx.stop(msg.entityId);
            }
        }
    }
}
