/*
 * Stores per-breath slash effect profiles as a root tag holding a "profiles" list with one
 * compound per breath, and reads and writes it as SNBT. Reading checks each entry. The breath id
 * must name a BreathType other than NONE, numbers are clamped, and unknown curve or pattern names
 * are replaced by defaults. readProfiles returns an insertion-ordered map keyed by breath id.
 * normalizeRoot, loadFromFile and saveToFile all go through that map, so invalid entries and
 * duplicate ids never reach the file or the caller.
 */
package io.github.dramebex.kimetsucraft.tuner;

import io.github.dramebex.kimetsucraft.breath.BreathType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

public final class SlashFxStateCodec {
    private static final String KEY_PROFILES = "profiles";
    private static final String KEY_BREATH = "breath";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_BASE_SCALE = "baseScale";
    private static final String KEY_REACH_SCALE = "reachScaleFactor";
    private static final String KEY_YAW_SPREAD = "yawSpreadDeg";
    private static final String KEY_PITCH_JITTER = "pitchJitterDeg";
    private static final String KEY_OFFSET_DISTANCE = "offsetDistance";
    private static final String KEY_OFFSET_YAW = "offsetYawDeg";
    private static final String KEY_OFFSET_PITCH = "offsetPitchDeg";
    private static final String KEY_TICKS_PER_FRAME = "ticksPerFrame";
    private static final String KEY_ALPHA_CURVE = "alphaCurve";
    private static final String KEY_SCALE_CURVE = "scaleCurve";
    private static final String KEY_SPIN = "spinDegPerTick";
    private static final String KEY_EMISSIVE = "emissive";
    private static final String KEY_SCREEN_ENABLED = "screenSlashEnabled";
    private static final String KEY_SCREEN_PATTERN = "screenPattern";
    private static final String KEY_SCREEN_DURATION = "screenDuration";
    private static final String KEY_SCREEN_THICKNESS = "screenThickness";
    private static final String KEY_SCREEN_GLOW = "screenGlow";
    private static final String KEY_SCREEN_COLOR = "screenColor";

    /**
     * Allowed curve and pattern names; any other string becomes the first listed default in the
     * matching sanitize method.
     */
    private static final Set<String> VALID_ALPHA_CURVES = Set.of("CONSTANT", "FADE_LINEAR", "FADE_EASE");
    private static final Set<String> VALID_SCALE_CURVES = Set.of("CONSTANT", "POP_IN", "SHRINK_OUT");
    private static final Set<String> VALID_SCREEN_PATTERNS = Set.of("DIAGONAL", "CROSS", "TRIPLE", "STAR", "RANDOM");

    private SlashFxStateCodec() {}

    /**
     * Same shape that writeProfiles gives for an empty collection: a root with an empty profiles
     * list.
     */
    public static CompoundTag emptyRoot() {
        CompoundTag root = new CompoundTag();
        root.m_128365_(KEY_PROFILES, new ListTag());
        return root;
    }

    /**
     * List order follows the collection's iteration order, so a map from readProfiles keeps its
     * insertion order.
     */
    public static CompoundTag writeProfiles(Collection<SlashProfileData> profiles) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (SlashProfileData profile : profiles) {
            list.add(writeProfile(profile));
        }
        root.m_128365_(KEY_PROFILES, list);
        return root;
    }

    public static LinkedHashMap<String, SlashProfileData> readProfiles(@Nullable CompoundTag root) {
        LinkedHashMap<String, SlashProfileData> profiles = new LinkedHashMap<>();
        // The root must hold the profiles key as an NBT list (type 9), or the result is an empty
        // map.
        if (root == null || !root.m_128425_(KEY_PROFILES, 9)) {
            return profiles;
        }
        // Entries are requested as compounds (type 10); the instanceof check below still skips
        // anything else.
        ListTag list = root.m_128437_(KEY_PROFILES, 10);
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag compound)) {
                continue;
            }
            SlashProfileData profile = readProfile(compound);
            // Entries whose breath id is blank, unknown or NONE are dropped silently.
            if (profile == null) {
                continue;
            }
            // On a duplicate breath id the later entry replaces the earlier value, while the key
            // keeps its first position in the map.
            profiles.put(profile.breathId(), profile);
        }
        return profiles;
    }

    public static CompoundTag normalizeRoot(@Nullable CompoundTag root) {
        // Reading then writing drops bad entries, collapses duplicates and clamps every value; an
        // unreadable root becomes an empty profiles list.
        return writeProfiles(readProfiles(root).values());
    }

    /**
     * A missing or blank file gives the empty root, and a parse failure is rethrown as IOException
     * naming the file.
     */
    public static CompoundTag loadFromFile(Path file) throws IOException {
        if (!Files.exists(file)) {
            return emptyRoot();
        }
        String snbt = Files.readString(file, StandardCharsets.UTF_8);
        if (snbt.isBlank()) {
            return emptyRoot();
        }
        try {
            return normalizeRoot(TagParser.m_129359_(snbt));
        } catch (Exception ex) {
            throw new IOException("Invalid SNBT in " + file, ex);
        }
    }

    public static void saveToFile(Path file, @Nullable CompoundTag root) throws IOException {
        // Parent folders are created first, and only the normalized root is written.
        Files.createDirectories(file.getParent());
        Files.writeString(file, normalizeRoot(root).toString(), StandardCharsets.UTF_8);
    }

    /**
     * Writing clamps with the same ranges readProfile uses, so a profile built in code is also
     * kept in range.
     */
    private static CompoundTag writeProfile(SlashProfileData profile) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(KEY_BREATH, profile.breathId());
        tag.m_128379_(KEY_ENABLED, profile.enabled());
        tag.m_128350_(KEY_BASE_SCALE, clamp(profile.baseScale(), 0.1f, 12f));
        tag.m_128350_(KEY_REACH_SCALE, clamp(profile.reachScaleFactor(), 0f, 2f));
        tag.m_128350_(KEY_YAW_SPREAD, clamp(profile.yawSpreadDeg(), 0f, 180f));
        tag.m_128350_(KEY_PITCH_JITTER, clamp(profile.pitchJitterDeg(), 0f, 90f));
        tag.m_128350_(KEY_OFFSET_DISTANCE, clamp(profile.offsetDistance(), 0f, 4f));
        tag.m_128350_(KEY_OFFSET_YAW, clamp(profile.offsetYawDeg(), -360f, 360f));
        tag.m_128350_(KEY_OFFSET_PITCH, clamp(profile.offsetPitchDeg(), -360f, 360f));
        // Ticks per frame is kept between 1 and 10; for example 15 is stored as 10.
        tag.m_128405_(KEY_TICKS_PER_FRAME, clamp(profile.ticksPerFrame(), 1, 10));
        tag.m_128359_(KEY_ALPHA_CURVE, sanitizeAlphaCurve(profile.alphaCurve()));
        tag.m_128359_(KEY_SCALE_CURVE, sanitizeScaleCurve(profile.scaleCurve()));
        tag.m_128350_(KEY_SPIN, clamp(profile.spinDegPerTick(), -30f, 30f));
        tag.m_128379_(KEY_EMISSIVE, profile.emissive());
        tag.m_128379_(KEY_SCREEN_ENABLED, profile.screenSlashEnabled());
        tag.m_128359_(KEY_SCREEN_PATTERN, sanitizeScreenPattern(profile.screenPattern()));
        tag.m_128350_(KEY_SCREEN_DURATION, clamp(profile.screenDuration(), 0.1f, 2.0f));
        tag.m_128350_(KEY_SCREEN_THICKNESS, clamp(profile.screenThickness(), 0.5f, 12f));
        tag.m_128350_(KEY_SCREEN_GLOW, clamp(profile.screenGlow(), 0f, 2f));
        // Only the low 24 bits of the color are kept, so 0xFF00FF00 is stored as 0x00FF00.
        tag.m_128405_(KEY_SCREEN_COLOR, profile.screenColor() & 0xFFFFFF);
        return tag;
    }

    @Nullable
    private static SlashProfileData readProfile(CompoundTag tag) {
        // The stored id is the enum constant's name in lower case, whatever case or surrounding
        // spaces the tag had.
        String breathId = sanitizeBreathId(tag.m_128461_(KEY_BREATH));
        if (breathId == null) {
            return null;
        }
        // Booleans are taken as read, and every other field passes through the same clamps and
        // sanitizers as writeProfile, so writing the result back changes nothing further.
        return new SlashProfileData(
                breathId,
                tag.m_128471_(KEY_ENABLED),
                clamp(tag.m_128457_(KEY_BASE_SCALE), 0.1f, 12f),
                clamp(tag.m_128457_(KEY_REACH_SCALE), 0f, 2f),
                clamp(tag.m_128457_(KEY_YAW_SPREAD), 0f, 180f),
                clamp(tag.m_128457_(KEY_PITCH_JITTER), 0f, 90f),
                clamp(tag.m_128457_(KEY_OFFSET_DISTANCE), 0f, 4f),
                clamp(tag.m_128457_(KEY_OFFSET_YAW), -360f, 360f),
                clamp(tag.m_128457_(KEY_OFFSET_PITCH), -360f, 360f),
                clamp(tag.m_128451_(KEY_TICKS_PER_FRAME), 1, 10),
                sanitizeAlphaCurve(tag.m_128461_(KEY_ALPHA_CURVE)),
                sanitizeScaleCurve(tag.m_128461_(KEY_SCALE_CURVE)),
                clamp(tag.m_128457_(KEY_SPIN), -30f, 30f),
                tag.m_128471_(KEY_EMISSIVE),
                tag.m_128471_(KEY_SCREEN_ENABLED),
                sanitizeScreenPattern(tag.m_128461_(KEY_SCREEN_PATTERN)),
                clamp(tag.m_128457_(KEY_SCREEN_DURATION), 0.1f, 2.0f),
                clamp(tag.m_128457_(KEY_SCREEN_THICKNESS), 0.5f, 12f),
                clamp(tag.m_128457_(KEY_SCREEN_GLOW), 0f, 2f),
                tag.m_128451_(KEY_SCREEN_COLOR) & 0xFFFFFF);
    }

    /**
     * Unknown alpha curves fall back to CONSTANT.
     */
    private static String sanitizeAlphaCurve(String alphaCurve) {
        return VALID_ALPHA_CURVES.contains(alphaCurve) ? alphaCurve : "CONSTANT";
    }

    private static String sanitizeScaleCurve(String scaleCurve) {
        // Unknown scale curves also fall back to CONSTANT.
        return VALID_SCALE_CURVES.contains(scaleCurve) ? scaleCurve : "CONSTANT";
    }

    private static String sanitizeScreenPattern(String screenPattern) {
        // Unknown screen patterns fall back to DIAGONAL.
        return VALID_SCREEN_PATTERNS.contains(screenPattern) ? screenPattern : "DIAGONAL";
    }

    @Nullable
    private static String sanitizeBreathId(String breathId) {
        // A null or blank id yields null, which makes readProfile drop the entry.
        if (breathId == null || breathId.isBlank()) {
            return null;
        }
        try {
            // Trimming and upper-casing let valueOf match ids written in any case.
            BreathType breath = BreathType.valueOf(breathId.trim().toUpperCase(Locale.ROOT));
            // NONE is never stored, so it can't have a profile.
            if (breath == BreathType.NONE) {
                return null;
            }
            return breath.name().toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * One breath's slash settings, field for field matching the tag keys; the record does no
     * checking itself, so range limits come only from the codec's read and write.
     */
    public record SlashProfileData(
            String breathId,
            boolean enabled,
            float baseScale,
            float reachScaleFactor,
            float yawSpreadDeg,
            float pitchJitterDeg,
            float offsetDistance,
            float offsetYawDeg,
            float offsetPitchDeg,
            int ticksPerFrame,
            String alphaCurve,
            String scaleCurve,
            float spinDegPerTick,
            boolean emissive,
            boolean screenSlashEnabled,
            String screenPattern,
            float screenDuration,
            float screenThickness,
            float screenGlow,
            int screenColor) {
    }
}
