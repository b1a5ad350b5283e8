/*
 * Carries the Blazing Chain technique's opportunity window and cooldown from server to client as
 * six ints, encoded and decoded in the same fixed order. handle queues the work for the client
 * game thread. There the nested handler finds the skill bar slot holding the technique and updates
 * that slot's window timer and cooldown. Each message is a complete snapshot held in six final
 * fields, not a change relative to an earlier message.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2C_BlazingChainSync {
    private final int remainingWindowTicks;
    private final int totalWindowTicks;
    private final int currentPhase;
    private final int maxPhases;
    private final int cooldownTicks;
    private final int cooldownTotal;

    public S2C_BlazingChainSync(int remainingWindowTicks, int totalWindowTicks,
                                 int currentPhase, int maxPhases,
                                 int cooldownTicks, int cooldownTotal) {
        this.remainingWindowTicks = remainingWindowTicks;
        this.totalWindowTicks = totalWindowTicks;
        this.currentPhase = currentPhase;
        this.maxPhases = maxPhases;
        this.cooldownTicks = cooldownTicks;
        this.cooldownTotal = cooldownTotal;
    }

    /**
     * The write order here must match the argument order in decode. Swapping two writes would
     * silently swap values such as currentPhase and maxPhases on the client.
     */
    public static void encode(S2C_BlazingChainSync msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.remainingWindowTicks);
        buf.m_130130_(msg.totalWindowTicks);
        buf.m_130130_(msg.currentPhase);
        buf.m_130130_(msg.maxPhases);
        buf.m_130130_(msg.cooldownTicks);
        buf.m_130130_(msg.cooldownTotal);
    }

    public static S2C_BlazingChainSync decode(FriendlyByteBuf buf) {
        return new S2C_BlazingChainSync(
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_()
        );
    }

    /**
     * Work is queued rather than run inline so that client state is changed on the game thread.
     * The packet is marked handled at once, whether or not the client branch runs.
     */
    public static void handle(S2C_BlazingChainSync msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_BlazingChainSync msg) {
            Minecraft mc = Minecraft.m_91087_();
            // If either client object is still null, the message is dropped, not kept for later.
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;

            // Find Blazing Chain slot
            int blazingChainSlot = -1;
            int slots = ClientSkillBar.getSlotCount();
            // The loop stops at the first slot mapped to Blazing Chain, so any later slot bound to
            // the same technique is not updated.
            for (int i = 0; i < slots; i++) {
                TechniqueId assigned = TechniqueKeymapManager.getAssigned(i);
                if (assigned == TechniqueId.FLAME_BLAZING_CHAIN) {
                    blazingChainSlot = i;
                    break;
                }
            }
            // If the technique is not on the bar, the whole message is ignored, including the
            // cooldown.
            if (blazingChainSlot < 0) return;

            long gameTime = mc.f_91073_.m_46467_();

            // A value of 0 or below closes the window. For example, remainingWindowTicks = 0
            // clears the slot's timer even if currentPhase is nonzero.
            if (msg.remainingWindowTicks > 0) {
                // Window is open — start/update timer
                ClientSkillBar.setOpportunityWindow(blazingChainSlot,
                    msg.remainingWindowTicks, msg.totalWindowTicks,
                    msg.currentPhase, msg.maxPhases);
            } else {
                // Window closed — clear timer
                ClientSkillBar.clearOpportunityWindow(blazingChainSlot);
            }

            // Cooldown
            if (msg.cooldownTicks > 0) {
                // A cooldownTicks of 0 skips this call and leaves the slot's existing cooldown as
                // it is. Otherwise the current gameTime is passed along with both tick counts.
                ClientSkillBar.setCooldownTicks(blazingChainSlot,
                    msg.cooldownTicks, msg.cooldownTotal, gameTime);
            }
        }
    }
}
