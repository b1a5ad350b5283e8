package io.github.dramebex.kimetsucraft.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/**
 * Dirty-flag for the client skill HUD. Render callbacks read
 * {@link #consumeDirty()} and rebuild their cached state when this flips true.
 *
 * The dirty bit is volatile with no lock; if multiple threads set it the
 * worst case is an extra rebuild.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT)
public final class ClientHudState {

    private static volatile boolean dirty = true;

    private ClientHudState() {}

    public static void markDirty() { dirty = true; }

    /** Returns true if the HUD should rebuild its cached state, then clears the flag. */
    public static boolean consumeDirty() {
        boolean d = dirty;
        dirty = false;
        return d;
    }
}
