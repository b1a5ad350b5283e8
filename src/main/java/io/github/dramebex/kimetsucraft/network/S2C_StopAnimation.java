package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.anim.PlayerAnimClient;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Thông điệp server -> client để DỪNG animation của người chơi.
 * Mang theo lý do dừng để client dừng mềm (soft) hoặc cứng (hard).
 */
public class S2C_StopAnimation {

    /** Lý do dừng; 'soft' cho biết có dừng mềm hay không. */
    public enum Cause {
        CANCEL(true),
        FAIL(false),
        SCHEDULED_END(true),
        DEATH_OR_UNLOAD(false);

        public final boolean soft;
        Cause(boolean soft) { this.soft = soft; }
    }

    private final int entityId;
    private final Cause cause;

    public S2C_StopAnimation(int entityId) {
        this(entityId, Cause.DEATH_OR_UNLOAD);
    }

    public S2C_StopAnimation(int entityId, Cause cause) {
        this.entityId = entityId;
        this.cause = cause;
    }

    // ===== Codec mạng =====
    public static void encode(S2C_StopAnimation msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130068_(msg.cause);
    }

    public static S2C_StopAnimation decode(FriendlyByteBuf buf) {
        return new S2C_StopAnimation(buf.m_130242_(), buf.m_130066_(Cause.class));
    }

    public static void handle(S2C_StopAnimation msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    /** Phía client: chuyển tiếp tới PlayerAnimClient.stop(player, soft). */
    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_StopAnimation msg) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) return;
            ClientLevel level = mc.f_91073_;
            if (level == null) return;

            Entity e = level.m_6815_(msg.entityId);
            if (!(e instanceof Player p)) return;

            // Gọi API mềm/cứng thông qua PlayerAnimClient
            PlayerAnimClient.stop(p, msg.cause.soft);
        }
    }
}
