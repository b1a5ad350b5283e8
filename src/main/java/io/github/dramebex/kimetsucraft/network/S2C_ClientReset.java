/*
 * Clears the client-side caches this mod keeps when the server asks. The message has no payload:
 * encode writes nothing and decode returns a fresh instance. On the client game thread the handler
 * first purges the on-disk technique keymaps. It then resets charging, thunderclap and skill bar
 * state, forces every slot empty with no cooldown, and marks the HUD dirty.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.client.ClientEvents;
import io.github.dramebex.kimetsucraft.client.ClientHudState;
import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server tells the client to wipe its caches. */
public class S2C_ClientReset {
    public S2C_ClientReset() {}

    public static void encode(S2C_ClientReset msg, FriendlyByteBuf buf) {}

    public static S2C_ClientReset decode(FriendlyByteBuf buf) {
        return new S2C_ClientReset();
    }

    public static void handle(S2C_ClientReset msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                TechniqueKeymapManager.purgeOnDisk();
                ClientEvents.resetChargingState();
                S2C_ThunderclapState.resetClientState();
                ClientSkillBar.reset();
                // The slot count is read after reset, so the loop covers however many slots the
                // bar reports after resetting. gt is 0 because every cooldown written here is
                // zero.
                int slots = ClientSkillBar.getSlotCount();
                long gt = 0L;
                for (int i = 0; i < slots; i++) {
                    ClientSkillBar.setSlotState(i, ClientSkillBar.SlotState.EMPTY);
                    ClientSkillBar.setCooldownTicks(i, 0, 0, gt);
                }
                // This call comes after all the slot writes, so the dirty flag covers every change
                // above.
                ClientHudState.markDirty();
            })
        );
        ctx.setPacketHandled(true);
    }
}
