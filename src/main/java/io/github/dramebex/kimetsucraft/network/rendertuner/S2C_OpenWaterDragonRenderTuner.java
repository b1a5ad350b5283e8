/*
 * Carries one variant id to the client and reuses S2C_OpenVisualTuner's handler, sending it as a
 * "render" request with the id in the second slot and an empty third slot.
 */
package io.github.dramebex.kimetsucraft.network.rendertuner;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: 呼吸エンティティ汎用チューナーを開くシグナル。
 * {@link S2C_OpenVisualTuner} への委譲ラッパー。
 */
public record S2C_OpenWaterDragonRenderTuner(String variantId) {

    public static void encode(S2C_OpenWaterDragonRenderTuner msg, FriendlyByteBuf buf) {
        // The string written here is the only payload, and decode reads it back in the same
        // position.
        buf.m_130070_(msg.variantId());
    }

    public static S2C_OpenWaterDragonRenderTuner decode(FriendlyByteBuf buf) {
        return new S2C_OpenWaterDragonRenderTuner(buf.m_130277_());
    }

    public static void handle(S2C_OpenWaterDragonRenderTuner msg, Supplier<NetworkEvent.Context> ctxSup) {
        S2C_OpenVisualTuner.handle(
                new S2C_OpenVisualTuner("render", msg.variantId(), ""),
                ctxSup
        );
    }
}
