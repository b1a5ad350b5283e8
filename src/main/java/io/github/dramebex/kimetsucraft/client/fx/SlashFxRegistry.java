/*
 * Keeps one live, editable slash-effect profile per breath type alongside a separate default
 * profile for each, and syncs the live set through a CompoundTag. The static initializer fills
 * both maps for every breath except NONE. getProfile returns the stored instance, so callers,
 * including importSyncTag, change the registry by calling setters on it. exportSyncTag flattens
 * each live profile into a codec record keyed by the lowercased enum name. importSyncTag restores
 * defaults first and then overlays each decoded record; normalizeBreath sends null and NONE to
 * WATER throughout.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.util.BreathColors;
import io.github.dramebex.kimetsucraft.tuner.SlashFxStateCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public final class SlashFxRegistry {
    /**
     * Live profiles that callers read and mutate; entries are replaced by the reset methods and by
     * imports.
     */
    private static final Map<BreathType, SlashFxProfile> PROFILES = new EnumMap<>(BreathType.class);
    /**
     * Default templates that are never handed out, only copied into PROFILES when a reset happens.
     */
    private static final Map<BreathType, SlashFxProfile> DEFAULT_PROFILES = new EnumMap<>(BreathType.class);

    static {
        registerDefaults();
    }

    private SlashFxRegistry() {
    }

    /**
     * Rebuilds both maps from scratch. Each map receives the result of its own copy() call, so
     * later resets read from DEFAULT_PROFILES and not from the live entry.
     */
    public static void registerDefaults() {
        PROFILES.clear();
        DEFAULT_PROFILES.clear();
        for (BreathType breath : supportedBreaths()) {
            SlashFxProfile profile = createDefaultProfile(breath);
            DEFAULT_PROFILES.put(breath, profile.copy());
            PROFILES.put(breath, profile.copy());
        }
    }

    public static SlashFxProfile getProfile(BreathType breath) {
        BreathType normalized = normalizeBreath(breath);
        // Returns the stored object itself. A breath with no entry gets a freshly built default
        // that is kept for later calls.
        return PROFILES.computeIfAbsent(normalized, SlashFxRegistry::createDefaultProfile);
    }

    public static void resetToDefaults() {
        PROFILES.clear();
        // Only breaths present in DEFAULT_PROFILES come back, so any live entry created on demand
        // for another key is dropped.
        for (Map.Entry<BreathType, SlashFxProfile> entry : DEFAULT_PROFILES.entrySet()) {
            PROFILES.put(entry.getKey(), entry.getValue().copy());
        }
    }

    public static void resetProfile(BreathType breath) {
        BreathType normalized = normalizeBreath(breath);
        SlashFxProfile defaults = DEFAULT_PROFILES.get(normalized);
        // Falls back to building a new default when no template exists for the breath.
        PROFILES.put(normalized, defaults != null ? defaults.copy() : createDefaultProfile(normalized));
    }

    public static CompoundTag exportSyncTag() {
        List<SlashFxStateCodec.SlashProfileData> profiles = new ArrayList<>();
        // EnumMap iteration follows enum declaration order, so records are emitted in that order.
        // For example, FLAME is written with the id "flame".
        for (Map.Entry<BreathType, SlashFxProfile> entry : PROFILES.entrySet()) {
            SlashFxProfile profile = entry.getValue();
            profiles.add(new SlashFxStateCodec.SlashProfileData(
                    entry.getKey().name().toLowerCase(Locale.ROOT),
                    profile.isEnabled(),
                    profile.getBaseScale(),
                    profile.getReachScaleFactor(),
                    profile.getYawSpreadDeg(),
                    profile.getPitchJitterDeg(),
                    profile.getOffsetDistance(),
                    profile.getOffsetYawDeg(),
                    profile.getOffsetPitchDeg(),
                    profile.getTicksPerFrame(),
                    profile.getAlphaCurve().name(),
                    profile.getScaleCurve().name(),
                    profile.getSpinDegPerTick(),
                    profile.isEmissive(),
                    profile.isScreenSlashEnabled(),
                    profile.getScreenPattern().name(),
                    profile.getScreenDuration(),
                    profile.getScreenThickness(),
                    profile.getScreenGlow(),
                    profile.getScreenColor()));
        }
        return SlashFxStateCodec.writeProfiles(profiles);
    }

    public static void importSyncTag(CompoundTag root) {
        // Resetting first means any breath absent from the tag ends up at its defaults instead of
        // keeping earlier edits.
        resetToDefaults();
        for (SlashFxStateCodec.SlashProfileData data : SlashFxStateCodec.readProfiles(root).values()) {
            BreathType breath;
            try {
                // Uppercasing reverses the export's lowercasing: "flame" becomes FLAME. Ids that
                // match no constant are skipped silently.
                breath = BreathType.valueOf(data.breathId().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                continue;
            }
            // An id of "none" resolves to the WATER profile through normalizeBreath.
            SlashFxProfile profile = getProfile(breath);
            profile.setEnabled(data.enabled());
            profile.setBaseScale(data.baseScale());
            profile.setReachScaleFactor(data.reachScaleFactor());
            profile.setYawSpreadDeg(data.yawSpreadDeg());
            profile.setPitchJitterDeg(data.pitchJitterDeg());
            profile.setOffsetDistance(data.offsetDistance());
            profile.setOffsetYawDeg(data.offsetYawDeg());
            profile.setOffsetPitchDeg(data.offsetPitchDeg());
            profile.setTicksPerFrame(data.ticksPerFrame());
            try {
                // Unrecognised curve names fall back to CONSTANT, and the rest of the record is
                // still applied.
                profile.setAlphaCurve(SlashFxProfile.AlphaCurveMode.valueOf(data.alphaCurve()));
            } catch (IllegalArgumentException ignored) {
                profile.setAlphaCurve(SlashFxProfile.AlphaCurveMode.CONSTANT);
            }
            try {
                profile.setScaleCurve(SlashFxProfile.ScaleCurveMode.valueOf(data.scaleCurve()));
            } catch (IllegalArgumentException ignored) {
                profile.setScaleCurve(SlashFxProfile.ScaleCurveMode.CONSTANT);
            }
            profile.setSpinDegPerTick(data.spinDegPerTick());
            profile.setEmissive(data.emissive());
            profile.setScreenSlashEnabled(data.screenSlashEnabled());
            try {
                // Unrecognised screen pattern names fall back to DIAGONAL.
                profile.setScreenPattern(SlashFxProfile.ScreenPatternMode.valueOf(data.screenPattern()));
            } catch (IllegalArgumentException ignored) {
                profile.setScreenPattern(SlashFxProfile.ScreenPatternMode.DIAGONAL);
            }
            profile.setScreenDuration(data.screenDuration());
            profile.setScreenThickness(data.screenThickness());
            profile.setScreenGlow(data.screenGlow());
            profile.setScreenColor(data.screenColor());
        }
    }

    /**
     * Exposes the live map itself, without a copy, to code in this package.
     */
    static Map<BreathType, SlashFxProfile> profiles() {
        return PROFILES;
    }

    /**
     * Builds a new list on each call, in enum declaration order, containing every constant except
     * NONE.
     */
    public static List<BreathType> supportedBreaths() {
        List<BreathType> breaths = new ArrayList<>();
        for (BreathType breath : BreathType.values()) {
            if (breath != BreathType.NONE) {
                breaths.add(breath);
            }
        }
        return breaths;
    }

    public static BreathType normalizeBreath(BreathType breath) {
        return breath != null && breath != BreathType.NONE ? breath : BreathType.WATER;
    }

    /**
     * Only the screen color and screen pattern are set for every breath, plus a screen glow of 0.1
     * for WATER. All other fields keep whatever a new SlashFxProfile starts with.
     */
    private static SlashFxProfile createDefaultProfile(BreathType breath) {
        SlashFxProfile profile = new SlashFxProfile();
        profile.setScreenColor(BreathColors.of(breath));
        profile.setScreenPattern(defaultPattern(breath));
        if (breath == BreathType.WATER) {
            profile.setScreenGlow(0.1F);
        }
        return profile;
    }

    private static SlashFxProfile.ScreenPatternMode defaultPattern(BreathType breath) {
        return switch (breath) {
            case WATER, THUNDER, FLAME -> SlashFxProfile.ScreenPatternMode.DIAGONAL;
            case BEAST, WIND -> SlashFxProfile.ScreenPatternMode.CROSS;
            case SOUND -> SlashFxProfile.ScreenPatternMode.TRIPLE;
            case MOON, SUN -> SlashFxProfile.ScreenPatternMode.STAR;
            // Any breath not named above, including MIST and SUN's neighbours that are unlisted,
            // gets DIAGONAL.
            default -> SlashFxProfile.ScreenPatternMode.DIAGONAL;
        };
    }
}
