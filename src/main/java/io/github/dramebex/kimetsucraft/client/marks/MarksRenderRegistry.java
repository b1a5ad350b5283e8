/*
 * Keeps a single shared, mutable marker profile plus a default copy that is never handed out.
 * Resets and sync imports overwrite the shared instance in place instead of replacing it, so
 * references from get() stay valid.
 */
package io.github.dramebex.kimetsucraft.client.marks;

import io.github.dramebex.kimetsucraft.tuner.MarksRenderStateCodec;

import net.minecraft.nbt.CompoundTag;

public final class MarksRenderRegistry {

    private static final MarksRenderProfile DEFAULT_PROFILE = createDefaultProfile();
    /**
     * Must stay declared after DEFAULT_PROFILE so static initialization has it ready. Being a
     * separate copy, edits made through get() never reach the defaults.
     */
    private static final MarksRenderProfile PROFILE = DEFAULT_PROFILE.copy();

    private MarksRenderRegistry() {
    }

    public static MarksRenderProfile get() {
        return PROFILE;
    }

    public static void resetToDefaults() {
        PROFILE.copyFrom(DEFAULT_PROFILE);
    }

    public static CompoundTag exportSyncTag() {
        return MarksRenderStateCodec.writeProfile(PROFILE);
    }

    public static void importSyncTag(CompoundTag root) {
        PROFILE.copyFrom(MarksRenderStateCodec.readProfile(root));
    }

    private static MarksRenderProfile createDefaultProfile() {
        return new MarksRenderProfile();
    }
}
