/*
 * Carries Thunderclap charge and chain state from server to client and drives the client HUD from
 * it. Charge acceptance or rejection updates the client charging state. Chain start and end show
 * or clear an opportunity window on whichever skill-bar slot holds THUNDER_THUNDERCLAP_AND_FLASH.
 * A static slot remembered in ClientHandlers persists between messages, so a window can still be
 * cleared after the technique moves to another slot; resetClientState forgets that slot.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.ClientEvents;
import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class S2C_ThunderclapState {
    public enum State {
        CHARGE_ACCEPTED,
        CHARGE_REJECTED,
        CHAIN_ACTIVE,
        CHAIN_ENDED
    }

    private final State state;
    private final int remainingTicks;
    private final int totalTicks;
    private final String message;
    private final boolean cast;

    public S2C_ThunderclapState(State state, int remainingTicks, int totalTicks, String message, boolean cast) {
        this.state = state;
        // Negative tick counts are clamped, so -5 becomes 0. A null message becomes an empty
        // string, which lets the HUD code use every field as-is.
        this.remainingTicks = Math.max(0, remainingTicks);
        this.totalTicks = Math.max(0, totalTicks);
        this.message = message != null ? message : "";
        this.cast = cast;
    }

    /**
     * decode reads the fields back in this same order: state, remaining ticks, total ticks,
     * message, cast flag.
     */
    public static void encode(S2C_ThunderclapState msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.state);
        buf.m_130130_(msg.remainingTicks);
        buf.m_130130_(msg.totalTicks);
        buf.m_130070_(msg.message);
        buf.writeBoolean(msg.cast);
    }

    public static S2C_ThunderclapState decode(FriendlyByteBuf buf) {
        return new S2C_ThunderclapState(
                buf.m_130066_(State.class),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130277_(),
                buf.readBoolean()
        );
    }

    public static void handle(S2C_ThunderclapState msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context context = ctxSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandlers.apply(msg)));
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    public static void resetClientState() {
        // Once this is -1, the next CHAIN_ACTIVE does not clear a slot left over from before the
        // reset.
        ClientHandlers.lastThunderSlot = -1;
    }

    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandlers {
        /**
         * Slot where the opportunity window was last shown, or -1 when no slot is remembered.
         */
        private static int lastThunderSlot = -1;

        private static void apply(S2C_ThunderclapState msg) {
            switch (msg.state) {
                case CHARGE_ACCEPTED -> ClientEvents.confirmThunderclapChargingFromServer(msg.totalTicks, msg.remainingTicks);
                case CHARGE_REJECTED -> {
                    ClientEvents.cancelChargingFromServer();
                    // The message is shown only when it has non-whitespace text and a local player
                    // exists.
                    if (!msg.message.isBlank() && Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(msg.message), true);
                    }
                }
                case CHAIN_ACTIVE -> {
                    ClientEvents.cancelChargingFromServer();
                    // The screen effect plays only for frames flagged as a cast. Its variant comes
                    // from the local player, not from the message.
                    if (msg.cast) {
                        AAAParticlesManager.playThunderclapScreenEffect(
                                EffekseerEffects.Thunder.path("thunderclap_screen",
                                        ThunderVariant.of(Minecraft.m_91087_().f_91074_)));
                    }
                    int slot = findThunderSlot();
                    // Example: the window was on slot 2 and the technique is now on slot 4. Slot 2
                    // is cleared, slot 4 gets the window and becomes the remembered slot. If no
                    // slot holds the technique, the old slot is cleared but stays remembered.
                    if (lastThunderSlot >= 0 && lastThunderSlot != slot) {
                        ClientSkillBar.clearOpportunityWindow(lastThunderSlot);
                    }
                    if (slot >= 0) {
                        ClientSkillBar.setOpportunityWindow(slot, msg.remainingTicks, msg.totalTicks, 0, 0);
                        lastThunderSlot = slot;
                    }
                }
                case CHAIN_ENDED -> {
                    // Both the remembered slot and the current slot are cleared, since the
                    // technique may have moved between them.
                    if (lastThunderSlot >= 0) {
                        ClientSkillBar.clearOpportunityWindow(lastThunderSlot);
                    }
                    int slot = findThunderSlot();
                    if (slot >= 0) {
                        ClientSkillBar.clearOpportunityWindow(slot);
                    }
                    lastThunderSlot = -1;
                }
            }
        }

        private static int findThunderSlot() {
            // Scans upward from slot 0 and returns the first match, so a technique assigned to two
            // slots only lights the lower one. Returns -1 when no slot matches.
            for (int slot = 0; slot < ClientSkillBar.getSlotCount(); slot++) {
                if (TechniqueKeymapManager.getAssigned(slot) == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH) {
                    return slot;
                }
            }
            return -1;
        }
    }
}
