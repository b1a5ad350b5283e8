/*
 * Carries one breath name to the client and hands it to S2C_OpenVisualTuner's handler as a "slash"
 * request with an empty second argument, so the opening and queuing logic lives there.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: スラッシュFX チューナーを開くシグナル。
 * {@link S2C_OpenVisualTuner} への委譲ラッパー。
 */
public record S2C_OpenSlashFxTuner(String breathName) {

    public static void encode(S2C_OpenSlashFxTuner msg, FriendlyByteBuf buf) {
        // decode must read back the same single string that encode writes here.
        buf.m_130070_(msg.breathName());
    }

    public static S2C_OpenSlashFxTuner decode(FriendlyByteBuf buf) {
        return new S2C_OpenSlashFxTuner(buf.m_130277_());
    }

    public static void handle(S2C_OpenSlashFxTuner msg, Supplier<NetworkEvent.Context> ctxSup) {
        S2C_OpenVisualTuner.handle(
                new S2C_OpenVisualTuner("slash", "", msg.breathName()),
                ctxSup
        );
    }
}
