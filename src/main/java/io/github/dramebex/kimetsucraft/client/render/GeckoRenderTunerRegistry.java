/*
 * Keeps per-variant render profiles for GeckoLib visual entities in two insertion-ordered static
 * maps: baseline defaults and live, editable copies. registerDefaults seeds two variants, and
 * lookups by an unknown variant create a gameplay-preset profile on demand while also recording a
 * default for it. exportSyncTag flattens the live profiles into RenderTunerStateCodec records.
 * importSyncTag restores the defaults first and then overwrites each received variant through the
 * profile setters.
 */
package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.tuner.RenderTunerStateCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

public final class GeckoRenderTunerRegistry {
    public static final String PREVIEW_NAME = "KC Render Tuner Preview";
    /**
     * Baseline copies used only by resetToDefaults; these instances are never handed out.
     */
    private static final Map<String, EntityRenderProfile> DEFAULT_PROFILES = new LinkedHashMap<>();
    /**
     * Live profiles returned by getProfile and changed in place by callers and importSyncTag.
     */
    private static final Map<String, EntityRenderProfile> PROFILES = new LinkedHashMap<>();

    private GeckoRenderTunerRegistry() {
    }

    public static void registerDefaults() {
        // Clearing both maps also discards dynamically created variants and any edits.
        DEFAULT_PROFILES.clear();
        PROFILES.clear();

        // With sky penalty 1, sky light 0 and block light 15, computeDarkness gives 0 + 1 = 1, so
        // lift stays at the 0.67 maximum even beside bright block light.
        EntityRenderProfile water = new EntityRenderProfile();
        water.setEnabled(true);
        water.setLightMode(WaterDragonRenderLightMode.CUSTOM_ADAPTIVE);
        water.setMinBlockLight(0);
        water.setMinSkyLight(15);
        water.setSoftBlendAmount(0.00F);
        // Min is set before max; in the reverse order the max setter would pull min down first.
        water.setAdaptiveMinLift(0.00F);
        water.setAdaptiveMaxLift(0.67F);
        water.setSkyPenalty(1.00F);
        water.setOverlayEnabled(false);
        water.setOverlayFullbright(false);
        water.setOverlayAlpha(0.26F);
        water.setOverlayLiftAmount(0.65F);
        water.setOverlayColorLift(1.38F);
        register("water_dragon", water);

        EntityRenderProfile flame = new EntityRenderProfile();
        flame.setEnabled(true);
        // LIGHT_FLOOR means only the 12 and 15 floors shape base light; the blend and lift values
        // here sit idle unless the mode changes.
        flame.setLightMode(WaterDragonRenderLightMode.LIGHT_FLOOR);
        flame.setMinBlockLight(12);
        flame.setMinSkyLight(15);
        flame.setSoftBlendAmount(0.55F);
        flame.setAdaptiveMinLift(0.42F);
        flame.setAdaptiveMaxLift(1.00F);
        flame.setSkyPenalty(0.25F);
        flame.setOverlayEnabled(false);
        flame.setOverlayFullbright(false);
        flame.setOverlayAlpha(0.14F);
        flame.setOverlayLiftAmount(0.30F);
        flame.setOverlayColorLift(1.04F);
        register("flame_dragon", flame);
    }

    public static void register(String variantId, EntityRenderProfile profile) {
        // Two separate copies, so live edits never alter the default and the caller's object is
        // not stored; re-registering an id replaces both.
        DEFAULT_PROFILES.put(variantId, new EntityRenderProfile(profile));
        PROFILES.put(variantId, new EntityRenderProfile(profile));
    }

    public static EntityRenderProfile getProfile(String variantId) {
        // An unknown id gets a stored profile, so later calls return that same mutable instance.
        return PROFILES.computeIfAbsent(variantId, GeckoRenderTunerRegistry::createDynamicProfile);
    }

    public static EntityRenderProfile getProfile(GeckoVisualEntity entity) {
        String variant = resolveVariant(entity);
        return getProfile(variant);
    }

    public static Set<String> registeredVariants() {
        // This is the live key view: it shows later additions, and removing from it drops the
        // profile.
        return PROFILES.keySet();
    }

    public static int resolveBaseLight(GeckoVisualEntity entity, int packedLight) {
        // The entity's own full-bright flag wins over its profile, even a disabled one.
        if (entity.isFullbright()) return 15728880;

        EntityRenderProfile profile = getProfile(entity);
        return profile.resolveBaseLight(packedLight);
    }

    public static boolean isOverlayEnabled(GeckoVisualEntity entity) {
        EntityRenderProfile profile = getProfile(entity);
        return profile.isOverlayEnabled();
    }

    public static boolean isEnabled(GeckoVisualEntity entity) {
        return getProfile(entity).isEnabled();
    }

    static String resolveVariant(GeckoVisualEntity entity) {
        String variant = entity.getVariant();
        // Only "default" is remapped; any other string, known or not, is used as is and gets a
        // dynamic profile if unseen.
        return "default".equals(variant) ? "water_dragon" : variant;
    }

    public static void resetToDefaults() {
        PROFILES.clear();
        // Dynamic variants come back too, since createDynamicProfile also recorded a default for
        // them.
        for (Map.Entry<String, EntityRenderProfile> entry : DEFAULT_PROFILES.entrySet()) {
            PROFILES.put(entry.getKey(), new EntityRenderProfile(entry.getValue()));
        }
    }

    public static CompoundTag exportSyncTag() {
        List<RenderTunerStateCodec.RenderProfileData> profiles = new ArrayList<>();
        // One record per live profile in map order; the mode is written by enum name so import can
        // look it up again.
        for (Map.Entry<String, EntityRenderProfile> entry : PROFILES.entrySet()) {
            EntityRenderProfile profile = entry.getValue();
            profiles.add(new RenderTunerStateCodec.RenderProfileData(
                    entry.getKey(),
                    profile.isEnabled(),
                    profile.getLightMode().name(),
                    profile.getMinBlockLight(),
                    profile.getMinSkyLight(),
                    profile.getSoftBlendAmount(),
                    profile.getAdaptiveMinLift(),
                    profile.getAdaptiveMaxLift(),
                    profile.getSkyPenalty(),
                    profile.isOverlayEnabled(),
                    profile.isOverlayFullbright(),
                    profile.getOverlayAlpha(),
                    profile.getOverlayLiftAmount(),
                    profile.getOverlayColorLift(),
                    profile.isFlatShading()
            ));
        }
        return RenderTunerStateCodec.writeProfiles(profiles);
    }

    public static void importSyncTag(CompoundTag root) {
        // Resetting first means variants missing from the tag revert to defaults instead of
        // keeping stale edits.
        resetToDefaults();
        for (RenderTunerStateCodec.RenderProfileData data : RenderTunerStateCodec.readProfiles(root).values()) {
            // Unknown ids in the tag create profiles here.
            EntityRenderProfile profile = getProfile(data.variantId());
            profile.setEnabled(data.enabled());
            try {
                profile.setLightMode(WaterDragonRenderLightMode.valueOf(data.lightMode()));
            } catch (IllegalArgumentException ignored) {
                // An unrecognised mode name falls back to CUSTOM_ADAPTIVE rather than aborting the
                // import.
                profile.setLightMode(WaterDragonRenderLightMode.CUSTOM_ADAPTIVE);
            }
            profile.setMinBlockLight(data.minBlockLight());
            profile.setMinSkyLight(data.minSkyLight());
            profile.setSoftBlendAmount(data.softBlendAmount());
            // Max is applied after min, so for inconsistent data it decides: min 0.5 then max 0.3
            // leaves both at 0.3.
            profile.setAdaptiveMinLift(data.adaptiveMinLift());
            profile.setAdaptiveMaxLift(data.adaptiveMaxLift());
            profile.setSkyPenalty(data.skyPenalty());
            profile.setOverlayEnabled(data.overlayEnabled());
            profile.setOverlayFullbright(data.overlayFullbright());
            profile.setOverlayAlpha(data.overlayAlpha());
            profile.setOverlayLiftAmount(data.overlayLiftAmount());
            profile.setOverlayColorLift(data.overlayColorLift());
            profile.setFlatShading(data.flatShading());
        }
    }

    private static EntityRenderProfile createDynamicProfile(String variantId) {
        EntityRenderProfile profile = new EntityRenderProfile();
        // putIfAbsent keeps any default already registered; a separate copy keeps live edits from
        // leaking into it.
        DEFAULT_PROFILES.putIfAbsent(variantId, new EntityRenderProfile(profile));
        return profile;
    }

    static Map<String, EntityRenderProfile> profiles() {
        // The live map itself, not a copy, for code in this package.
        return PROFILES;
    }
}
