package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.fx.SlashFxRuntime;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Plays the common slash FX when the client receives it.
 *
 * @param entityId   entity performing the slash
 * @param breathName {@link BreathType} name of the slash
 * @param reachStat  reach stat passed to the slash FX
 */
public record S2C_PlaySlashFx(int entityId, String breathName, int reachStat) {

    public static void encode(S2C_PlaySlashFx msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId());
        buf.m_130070_(msg.breathName());
        buf.m_130130_(msg.reachStat());
    }

    public static S2C_PlaySlashFx decode(FriendlyByteBuf buf) {
        return new S2C_PlaySlashFx(buf.m_130242_(), buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(S2C_PlaySlashFx msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ClientHandlers.apply(msg)
        ));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_PlaySlashFx msg) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
            // Resolve enum — broadcast contains the name; parse back.
            BreathType breath;
            try {
                breath = BreathType.valueOf(msg.breathName());
            } catch (IllegalArgumentException e) {
                breath = BreathType.WATER;   // fall back to a default breath
            }
            Entity e = mc.f_91073_.m_6815_(msg.entityId());
            if (e == null) return;
            SlashFxRuntime.playSlash(e, breath, msg.reachStat());
        }
    }
}
