/*
 * Payload-free client signal that aborts a Rengoku charge on the server. The handler tells the
 * sender and everyone tracking them to stop the animation, clears the started-charge marker and
 * any pending Rengoku dragon, and puts FLAME_RENGOKU on a 100-tick cooldown. It then clears
 * control effects, removes the Rengoku step-height modifier and syncs the player's data.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.technique.flame.FlameTechniques;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class C2S_CancelRengokuCharge {
    public static void encode(C2S_CancelRengokuCharge msg, FriendlyByteBuf buf) {
        // No payload needed, just a signal
    }

    public static C2S_CancelRengokuCharge decode(FriendlyByteBuf buf) {
        return new C2S_CancelRengokuCharge();
    }

    public static void handle(C2S_CancelRengokuCharge msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sender = ctx.getSender();

        // With no sender there is no player to cancel for, so the packet is marked handled and no
        // work is queued.
        if (sender == null) {
            ctx.setPacketHandled(true);
            return;
        }

        ctx.enqueueWork(() -> {
            // Stop any running animation
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                    new S2C_StopAnimation(sender.m_19879_(), S2C_StopAnimation.Cause.CANCEL));
            int pendingCharge = Techniques.getPendingChargeTicks(sender.m_20148_());
            // Only the -1 started-charge marker is consumed here; a stored charge count of any
            // other value is left in place.
            if (pendingCharge == -1) {
                Techniques.consumePendingChargeTicks(sender.m_20148_());
            }
            Techniques.discardPendingRengokuDragon(sender.m_20148_());

            // Apply cooldown to technique
            sender.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
                IPlayerBreathData cap = value;
                // The 100-tick cooldown applies whether or not a charge was actually running.
                cap.setCooldown(TechniqueId.FLAME_RENGOKU, 100);
            });
            ControlApi.clear(sender);
            AttributeInstance stepAttr = sender.m_21051_((Attribute) ForgeMod.STEP_HEIGHT_ADDITION.get());
            // Removes the modifier registered under RENGOKU_STEP_UUID; a player without the
            // attribute instance is skipped.
            if (stepAttr != null) stepAttr.m_22120_(FlameTechniques.RENGOKU_STEP_UUID);
            BreathSync.to(sender);
        });
        ctx.setPacketHandled(true);
    }
}
