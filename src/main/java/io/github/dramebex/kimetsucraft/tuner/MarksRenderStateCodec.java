/*
 * Converts marks render settings between a MarksRenderProfile and a flat NBT compound, and stores
 * that compound as SNBT text. Writing clamps each numeric field and replaces an unknown render
 * mode with TEXT. Reading starts from a default profile and overrides only the keys that are
 * present, applying the same clamps. normalizeRoot chains read and write, so every compound it
 * returns, and every file saved here, carries all nine keys with in-range values and nothing else.
 */
package io.github.dramebex.kimetsucraft.tuner;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.client.marks.MarksRenderProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public final class MarksRenderStateCodec {
    private static final String KEY_ICON_SIZE = "iconSize";
    private static final String KEY_ICON_SPACING = "iconSpacing";
    private static final String KEY_Y_OFFSET = "yOffset";
    private static final String KEY_MAX_DISTANCE = "maxDistance";
    private static final String KEY_HIDE_WHEN_SNEAKING = "hideWhenSneaking";
    private static final String KEY_CONSTANT_LIGHT = "constantLight";
    private static final String KEY_RENDER_MODE = "renderMode";
    private static final String KEY_COLOR_BOOST = "colorBoost";
    private static final String KEY_TEXT_TOPMOST = "textTopmost";

    private MarksRenderStateCodec() {}

    /**
     * The default profile is serialized, so the "empty" root holds the clamped defaults rather
     * than an empty compound.
     */
    public static CompoundTag emptyRoot() {
        return writeProfile(new MarksRenderProfile());
    }

    public static CompoundTag writeProfile(MarksRenderProfile profile) {
        CompoundTag tag = new CompoundTag();
        // These ranges must match those in readProfile, or a pass through normalizeRoot would
        // shift stored values. For example, an icon size of 100 is stored as 64.
        tag.m_128347_(KEY_ICON_SIZE, clamp(profile.getIconSize(), 4.0D, 64.0D));
        tag.m_128347_(KEY_ICON_SPACING, clamp(profile.getIconSpacing(), 0.0D, 128.0D));
        tag.m_128347_(KEY_Y_OFFSET, clamp(profile.getYOffset(), -2.0D, 2.0D));
        tag.m_128347_(KEY_MAX_DISTANCE, clamp(profile.getMaxDistance(), 0.0D, 1024.0D));
        tag.m_128379_(KEY_HIDE_WHEN_SNEAKING, profile.isHideWhenSneaking());
        tag.m_128379_(KEY_CONSTANT_LIGHT, profile.isConstantLight());
        // The mode is stored by enum constant name. Any name that valueOf rejects is written as
        // TEXT.
        tag.m_128359_(KEY_RENDER_MODE, sanitizeRenderMode(profile.getRenderMode().name()));
        tag.m_128347_(KEY_COLOR_BOOST, clamp(profile.getColorBoost(), 0.0D, 1.0D));
        tag.m_128379_(KEY_TEXT_TOPMOST, profile.isTextTopmost());
        return tag;
    }

    public static MarksRenderProfile readProfile(@Nullable CompoundTag root) {
        MarksRenderProfile profile = new MarksRenderProfile();
        // A null root yields the default profile, the same one emptyRoot serializes.
        if (root == null) return profile;
        // Each key is checked before it is read, so an absent key keeps the profile default
        // instead of whatever the getter returns for a missing key.
        if (root.m_128441_(KEY_ICON_SIZE)) profile.setIconSize(clamp(root.m_128459_(KEY_ICON_SIZE), 4.0D, 64.0D));
        if (root.m_128441_(KEY_ICON_SPACING)) profile.setIconSpacing(clamp(root.m_128459_(KEY_ICON_SPACING), 0.0D, 128.0D));
        if (root.m_128441_(KEY_Y_OFFSET)) profile.setYOffset(clamp(root.m_128459_(KEY_Y_OFFSET), -2.0D, 2.0D));
        if (root.m_128441_(KEY_MAX_DISTANCE)) profile.setMaxDistance(clamp(root.m_128459_(KEY_MAX_DISTANCE), 0.0D, 1024.0D));
        if (root.m_128441_(KEY_HIDE_WHEN_SNEAKING)) profile.setHideWhenSneaking(root.m_128471_(KEY_HIDE_WHEN_SNEAKING));
        if (root.m_128441_(KEY_CONSTANT_LIGHT)) profile.setConstantLight(root.m_128471_(KEY_CONSTANT_LIGHT));
        // An unknown or misspelled mode falls back to TEXT instead of failing the whole read.
        if (root.m_128441_(KEY_RENDER_MODE)) profile.setRenderMode(parseRenderMode(root.m_128461_(KEY_RENDER_MODE)));
        if (root.m_128441_(KEY_COLOR_BOOST)) profile.setColorBoost(clamp(root.m_128459_(KEY_COLOR_BOOST), 0.0D, 1.0D));
        if (root.m_128441_(KEY_TEXT_TOPMOST)) profile.setTextTopmost(root.m_128471_(KEY_TEXT_TOPMOST));
        return profile;
    }

    public static CompoundTag normalizeRoot(@Nullable CompoundTag root) {
        // The round trip drops unknown keys, fills missing ones with defaults and reapplies every
        // clamp.
        return writeProfile(readProfile(root));
    }

    public static CompoundTag loadFromFile(Path file) throws IOException {
        // A missing file and a blank file are both treated as the default state, not as errors.
        if (!Files.exists(file)) return emptyRoot();
        String snbt = Files.readString(file, StandardCharsets.UTF_8);
        if (snbt.isBlank()) return emptyRoot();
        try {
            // Parse failures and any exception during normalization are rethrown as an IOException
            // that names the file, so callers handle a single exception type.
            return normalizeRoot(TagParser.m_129359_(snbt));
        } catch (Exception ex) {
            throw new IOException("Invalid SNBT in " + file, ex);
        }
    }

    public static void saveToFile(Path file, @Nullable CompoundTag root) throws IOException {
        // Only the normalized form is written, so a raw compound passed in never reaches disk with
        // out-of-range values or extra keys.
        Files.createDirectories(file.getParent());
        Files.writeString(file, normalizeRoot(root).toString(), StandardCharsets.UTF_8);
    }

    private static String sanitizeRenderMode(String value) {
        try {
            // Both the exception from an unknown name and one from a null value are caught here.
            return GameplayConfig.MarkerRenderMode.valueOf(value).name();
        } catch (Exception ex) {
            return GameplayConfig.MarkerRenderMode.TEXT.name();
        }
    }

    private static GameplayConfig.MarkerRenderMode parseRenderMode(String value) {
        try {
            return GameplayConfig.MarkerRenderMode.valueOf(value);
        } catch (Exception ex) {
            return GameplayConfig.MarkerRenderMode.TEXT;
        }
    }

    private static double clamp(double value, double min, double max) {
        // Example: clamp(-3, -2, 2) gives -2, and clamp(5, -2, 2) gives 2.
        return Math.max(min, Math.min(max, value));
    }
}
