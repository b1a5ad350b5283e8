/*
 * Keeps two maps of sword light profiles keyed by sword id: untouched defaults and the live values
 * the renderer reads. Live values are changed through getProfile, reset from the defaults, and
 * turned into an NBT tag and back through SwordRenderStateCodec. An import always resets first, so
 * the tag fully describes the live state above the defaults.
 */
package io.github.dramebex.kimetsucraft.client.render.item;

import io.github.dramebex.kimetsucraft.tuner.SwordRenderStateCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public final class SwordRenderRegistry {
    public static final List<String> SWORD_IDS = List.of(
        "water_nichirin",
        "flame_nichirin",
        "thunder_nichirin",
        "black_nichirin"
    );

    /**
     * Insertion-ordered maps make export follow SWORD_IDS order, then any ids added later.
     */
    private static final Map<String, SwordRenderProfile> DEFAULT_PROFILES = new LinkedHashMap<>();
    private static final Map<String, SwordRenderProfile> PROFILES = new LinkedHashMap<>();

    static {
        registerDefaults();
    }

    private SwordRenderRegistry() {}

    public static void registerDefaults() {
        DEFAULT_PROFILES.clear();
        PROFILES.clear();

        for (String id : SWORD_IDS) {
            SwordRenderProfile profile = new SwordRenderProfile();
            // Separate copies mean that edits to the live profile can never change its default.
            DEFAULT_PROFILES.put(id, profile.copy());
            PROFILES.put(id, profile.copy());
        }
    }

    public static SwordRenderProfile getProfile(String swordId) {
        // An unknown id gets a fresh profile, and a default entry is recorded for it too, so
        // resetToDefaults keeps the id instead of dropping it.
        return PROFILES.computeIfAbsent(swordId, k -> {
            var p = new SwordRenderProfile();
            DEFAULT_PROFILES.putIfAbsent(k, p.copy());
            return p;
        });
    }

    public static void resetToDefaults() {
        PROFILES.clear();
        for (Map.Entry<String, SwordRenderProfile> e : DEFAULT_PROFILES.entrySet()) {
            // Copying again here keeps the defaults untouched by later edits.
            PROFILES.put(e.getKey(), e.getValue().copy());
        }
    }

    public static CompoundTag exportSyncTag() {
        List<SwordRenderStateCodec.SwordProfileData> list = new ArrayList<>();
        for (Map.Entry<String, SwordRenderProfile> e : PROFILES.entrySet()) {
            SwordRenderProfile p = e.getValue();
            list.add(new SwordRenderStateCodec.SwordProfileData(e.getKey(), p.getMinLight(), p.isEmissive()));
        }
        return SwordRenderStateCodec.writeProfiles(list);
    }

    public static void importSyncTag(CompoundTag root) {
        // Resetting first makes ids missing from the tag go back to defaults rather than keep
        // stale values.
        resetToDefaults();
        for (SwordRenderStateCodec.SwordProfileData data : SwordRenderStateCodec.readProfiles(root).values()) {
            // Ids seen only in the tag are created here, and setMinLight clamps the incoming level
            // to 0–15.
            SwordRenderProfile profile = getProfile(data.swordId());
            profile.setMinLight(data.minLight());
            profile.setEmissive(data.emissive());
        }
    }

    /**
     * This returns the live map itself, so package code that changes it changes what is rendered.
     */
    static Map<String, SwordRenderProfile> profiles() {
        return PROFILES;
    }
}
