/*
 * Holds one shared mutable profile that starts as a copy of the defaults. Reset and sync import
 * overwrite it in place through copyFrom, so references previously returned by get() keep seeing
 * current values.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import io.github.dramebex.kimetsucraft.tuner.SheetFxGlobalStateCodec;

import net.minecraft.nbt.CompoundTag;

public final class SheetFxGlobalRegistry {
    private static final SheetFxGlobalProfile DEFAULT_PROFILE = new SheetFxGlobalProfile();
    /**
     * A separate copy, so edits through get() never alter DEFAULT_PROFILE and reset can always
     * restore it.
     */
    private static final SheetFxGlobalProfile PROFILE = DEFAULT_PROFILE.copy();

    private SheetFxGlobalRegistry() {
    }

    public static SheetFxGlobalProfile get() {
        return PROFILE;
    }

    public static void resetToDefaults() {
        PROFILE.copyFrom(DEFAULT_PROFILE);
    }

    public static CompoundTag exportSyncTag() {
        return SheetFxGlobalStateCodec.writeProfile(PROFILE);
    }

    public static void importSyncTag(CompoundTag root) {
        // If readProfile returns null, copyFrom makes this a no-op and the current settings stay.
        PROFILE.copyFrom(SheetFxGlobalStateCodec.readProfile(root));
    }
}
