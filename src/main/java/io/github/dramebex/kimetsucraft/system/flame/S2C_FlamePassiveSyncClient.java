/*
 * Applies synced flame passive values on the client, always into FlamePassiveClientState and also
 * into FlamePassiveSystem for the Minecraft instance's f_91074_ when that field is set.
 */
package io.github.dramebex.kimetsucraft.system.flame;

import net.minecraft.client.Minecraft;

public final class S2C_FlamePassiveSyncClient {

    private S2C_FlamePassiveSyncClient() {}

    public static void handle(int stacks, int ticksSinceMaintenance, boolean isDecaying) {
        FlamePassiveClientState.setData(stacks, ticksSinceMaintenance, isDecaying);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            FlamePassiveSystem.setSyncedData(mc.f_91074_, stacks, ticksSinceMaintenance, isDecaying);
        }
    }
}
