/*
 * Serializes per-variant entity render lighting profiles as an NBT compound whose "profiles" key
 * holds a list of compounds, and loads and saves that compound as SNBT files. readProfiles turns
 * each list entry into a RenderProfileData keyed by its trimmed variant id and skips entries
 * without a usable id. writeProfiles does the reverse in collection order. Both directions clamp
 * numeric fields and map unrecognized light modes to CUSTOM_ADAPTIVE, and normalizeRoot chains
 * them so files and callers see canonical data. Unlike the marks codec, keys are read without a
 * presence check, so a missing key becomes whatever the getter returns for it.
 */
package io.github.dramebex.kimetsucraft.tuner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

public final class RenderTunerStateCodec {
    private static final String KEY_PROFILES = "profiles";
    private static final String KEY_VARIANT = "variant";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_LIGHT_MODE = "lightMode";
    private static final String KEY_MIN_BLOCK = "minBlockLight";
    private static final String KEY_MIN_SKY = "minSkyLight";
    private static final String KEY_SOFT_BLEND = "softBlendAmount";
    private static final String KEY_ADAPTIVE_MIN = "adaptiveMinLift";
    private static final String KEY_ADAPTIVE_MAX = "adaptiveMaxLift";
    private static final String KEY_SKY_PENALTY = "skyPenalty";
    private static final String KEY_OVERLAY_ENABLED = "overlayEnabled";
    private static final String KEY_OVERLAY_FULLBRIGHT = "overlayFullbright";
    private static final String KEY_OVERLAY_ALPHA = "overlayAlpha";
    private static final String KEY_OVERLAY_LIFT = "overlayLiftAmount";
    private static final String KEY_OVERLAY_COLOR_LIFT = "overlayColorLift";
    private static final String KEY_FLAT_SHADING = "flatShading";
    /**
     * Light modes are matched exactly. Any other string, including a different letter case, is
     * stored as CUSTOM_ADAPTIVE.
     */
    private static final Set<String> VALID_LIGHT_MODES = Set.of(
            "VANILLA",
            "FULLBRIGHT_HARD",
            "LIGHT_FLOOR",
            "SOFT_BLEND",
            "ADAPTIVE_BLEND",
            "CUSTOM_ADAPTIVE");

    private RenderTunerStateCodec() {}

    /**
     * The empty root still carries an empty profiles list, which matches what writeProfiles
     * produces for an empty collection.
     */
    public static CompoundTag emptyRoot() {
        CompoundTag root = new CompoundTag();
        root.m_128365_(KEY_PROFILES, new ListTag());
        return root;
    }

    public static CompoundTag writeProfiles(Collection<RenderProfileData> profiles) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        // Output order follows the collection's iteration order. Fed from readProfiles'
        // LinkedHashMap, that keeps the order of the entries in the file.
        for (RenderProfileData profile : profiles) {
            list.add(writeProfile(profile));
        }
        root.m_128365_(KEY_PROFILES, list);
        return root;
    }

    public static LinkedHashMap<String, RenderProfileData> readProfiles(@Nullable CompoundTag root) {
        LinkedHashMap<String, RenderProfileData> profiles = new LinkedHashMap<>();
        // 9 is the NBT list tag type. A missing or non-list "profiles" entry yields an empty map.
        if (root == null || !root.m_128425_(KEY_PROFILES, 9)) return profiles;

        // Elements are requested as compound tags (type 10). The instanceof check below still
        // skips any element that is not a compound.
        ListTag list = root.m_128437_(KEY_PROFILES, 10);
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag compound)) continue;
            RenderProfileData data = readProfile(compound);
            // When two entries share a variant id, the later entry's data wins but keeps the first
            // entry's position in the map, so the result holds one profile per id.
            if (data != null) profiles.put(data.variantId(), data);
        }
        return profiles;
    }

    public static CompoundTag normalizeRoot(@Nullable CompoundTag root) {
        // Round-tripping drops entries without an id, merges duplicate ids and reclamps every
        // value.
        return writeProfiles(readProfiles(root).values());
    }

    public static CompoundTag loadFromFile(Path file) throws IOException {
        // A missing or blank file counts as an empty profile list, not as an error.
        if (!Files.exists(file)) return emptyRoot();
        String snbt = Files.readString(file, StandardCharsets.UTF_8);
        if (snbt.isBlank()) return emptyRoot();
        try {
            return normalizeRoot(TagParser.m_129359_(snbt));
        } catch (Exception ex) {
            throw new IOException("Invalid SNBT in " + file, ex);
        }
    }

    public static void saveToFile(Path file, @Nullable CompoundTag root) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, normalizeRoot(root).toString(), StandardCharsets.UTF_8);
    }

    private static CompoundTag writeProfile(RenderProfileData profile) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(KEY_VARIANT, profile.variantId());
        tag.m_128379_(KEY_ENABLED, profile.enabled());
        // The mode is written through the sanitizer, so a saved file never carries an unknown
        // mode.
        tag.m_128359_(KEY_LIGHT_MODE, sanitizeLightMode(profile.lightMode()));
        // Minimum light levels stay within 0 to 15; for example, 20 is written as 15 and -1 as 0.
        tag.m_128405_(KEY_MIN_BLOCK, clamp(profile.minBlockLight(), 0, 15));
        tag.m_128405_(KEY_MIN_SKY, clamp(profile.minSkyLight(), 0, 15));
        tag.m_128350_(KEY_SOFT_BLEND, clamp(profile.softBlendAmount(), 0.0F, 1.0F));
        // min and max are only put in order in readProfile. Because normalizeRoot reads before it
        // writes, saved files still get an ordered range.
        tag.m_128350_(KEY_ADAPTIVE_MIN, clamp(profile.adaptiveMinLift(), 0.0F, 1.0F));
        tag.m_128350_(KEY_ADAPTIVE_MAX, clamp(profile.adaptiveMaxLift(), 0.0F, 1.0F));
        tag.m_128350_(KEY_SKY_PENALTY, clamp(profile.skyPenalty(), 0.0F, 1.0F));
        tag.m_128379_(KEY_OVERLAY_ENABLED, profile.overlayEnabled());
        tag.m_128379_(KEY_OVERLAY_FULLBRIGHT, profile.overlayFullbright());
        tag.m_128350_(KEY_OVERLAY_ALPHA, clamp(profile.overlayAlpha(), 0.0F, 1.0F));
        tag.m_128350_(KEY_OVERLAY_LIFT, clamp(profile.overlayLiftAmount(), 0.0F, 1.0F));
        // Colour lift is the only float with a floor above zero: 0.5 becomes 1.0 and 2.0 becomes
        // 1.5.
        tag.m_128350_(KEY_OVERLAY_COLOR_LIFT, clamp(profile.overlayColorLift(), 1.0F, 1.5F));
        tag.m_128379_(KEY_FLAT_SHADING, profile.flatShading());
        return tag;
    }

    @Nullable
    private static RenderProfileData readProfile(CompoundTag tag) {
        // A missing or blank id makes this return null, and readProfiles skips that entry.
        String variantId = sanitizeVariantId(tag.m_128461_(KEY_VARIANT));
        if (variantId == null) return null;
        // Values are clamped before they are ordered. For example, min 1.4 and max 0.2 clamp to
        // 1.0 and 0.2, then swap to 0.2 and 1.0.
        float adaptiveMin = clamp(tag.m_128457_(KEY_ADAPTIVE_MIN), 0.0F, 1.0F);
        float adaptiveMax = clamp(tag.m_128457_(KEY_ADAPTIVE_MAX), 0.0F, 1.0F);
        // Keep the adaptive range ordered.
        if (adaptiveMin > adaptiveMax) {
            float swap = adaptiveMin;
            adaptiveMin = adaptiveMax;
            adaptiveMax = swap;
        }

        return new RenderProfileData(
                variantId,
                tag.m_128471_(KEY_ENABLED),
                sanitizeLightMode(tag.m_128461_(KEY_LIGHT_MODE)),
                clamp(tag.m_128451_(KEY_MIN_BLOCK), 0, 15),
                clamp(tag.m_128451_(KEY_MIN_SKY), 0, 15),
                clamp(tag.m_128457_(KEY_SOFT_BLEND), 0.0F, 1.0F),
                adaptiveMin,
                adaptiveMax,
                clamp(tag.m_128457_(KEY_SKY_PENALTY), 0.0F, 1.0F),
                tag.m_128471_(KEY_OVERLAY_ENABLED),
                tag.m_128471_(KEY_OVERLAY_FULLBRIGHT),
                clamp(tag.m_128457_(KEY_OVERLAY_ALPHA), 0.0F, 1.0F),
                clamp(tag.m_128457_(KEY_OVERLAY_LIFT), 0.0F, 1.0F),
                clamp(tag.m_128457_(KEY_OVERLAY_COLOR_LIFT), 1.0F, 1.5F),
                tag.m_128471_(KEY_FLAT_SHADING));
    }

    private static String sanitizeLightMode(String lightMode) {
        // CUSTOM_ADAPTIVE is the fallback for every unrecognized mode on both read and write.
        return VALID_LIGHT_MODES.contains(lightMode) ? lightMode : "CUSTOM_ADAPTIVE";
    }

    @Nullable
    private static String sanitizeVariantId(String variantId) {
        if (variantId == null) return null;
        String normalized = variantId.trim();
        // An id that is only whitespace counts as missing.
        if (normalized.isEmpty()) return null;
        // Ids are cut to 128 characters after trimming, so two long ids that share their first 128
        // characters collapse into one map key.
        if (normalized.length() > 128) normalized = normalized.substring(0, 128);
        return normalized;
    }

    /**
     * The int and float overloads are chosen by argument type: light levels use this one,
     * fractions use the float one.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Holds one variant's settings in the order readProfile passes them. Values are only clamped
     * when read or written by this codec, not by the record itself.
     */
    public record RenderProfileData(
            String variantId,
            boolean enabled,
            String lightMode,
            int minBlockLight,
            int minSkyLight,
            float softBlendAmount,
            float adaptiveMinLift,
            float adaptiveMaxLift,
            float skyPenalty,
            boolean overlayEnabled,
            boolean overlayFullbright,
            float overlayAlpha,
            float overlayLiftAmount,
            float overlayColorLift,
            boolean flatShading) {}
}
