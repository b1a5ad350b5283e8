/*
 * Converts one SheetFxGlobalProfile to and from a flat tag and an SNBT file. Numeric fields are
 * clamped to fixed ranges on both write and read. normalizeRoot reads a tag into a profile and
 * writes it back, so every key comes out present and in range. loadFromFile and saveToFile both
 * pass through normalizeRoot, so what is on disk and what is returned always has that normalized
 * shape.
 */
package io.github.dramebex.kimetsucraft.tuner;

import io.github.dramebex.kimetsucraft.client.fx.SheetFxGlobalProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/**
 * SheetFX global profile SNBT 直列化.
 *
 * <p>flat構造: フィールドを単一の {@link CompoundTag} にフラット格納。
 * リスト構造は不要。
 */
public final class SheetFxGlobalStateCodec {
    private SheetFxGlobalStateCodec() {}

    // ─── animation ───────────────────────────────────────────────────────
    private static final String KEY_SHEET_FPS           = "sheetFps";
    private static final String KEY_FOLDER_TICKS_PER_FRAME = "folderTicksPerFrame";
    // ─── coordinate ──────────────────────────────────────────────────────
    private static final String KEY_BASE_SIZE           = "baseSize";
    private static final String KEY_BILLBOARD           = "billboard";
    // ─── layer ───────────────────────────────────────────────────────────
    private static final String KEY_DOUBLE_SIDED        = "doubleSided";
    private static final String KEY_DEPTH_WRITE         = "depthWrite";
    // ─── emission ────────────────────────────────────────────────────────
    private static final String KEY_TINT_COLOR          = "tintColor";
    private static final String KEY_BRIGHTNESS          = "brightness";
    private static final String KEY_EMISSIVE            = "emissive";

    // ── 空ルート（デフォルト値を保存） ──────────────────────────────────

    public static CompoundTag emptyRoot() {
        // Defaults come from a fresh profile and still go through writeProfile, so they are
        // clamped like any other profile.
        return writeProfile(new SheetFxGlobalProfile());
    }

    // ── 直列化 ──────────────────────────────────────────────────────────

    public static CompoundTag writeProfile(SheetFxGlobalProfile profile) {
        CompoundTag tag = new CompoundTag();
        // animation
        tag.m_128350_(KEY_SHEET_FPS,            clamp(profile.getSheetFps(), 0.1f, 60f));
        // Ticks per frame is kept between 1 and 20; for example 0 is stored as 1.
        tag.m_128405_(KEY_FOLDER_TICKS_PER_FRAME, clamp(profile.getFolderTicksPerFrame(), 1, 20));
        // coordinate
        tag.m_128350_(KEY_BASE_SIZE,            clamp(profile.getBaseSize(), 0.01f, 16f));
        tag.m_128379_(KEY_BILLBOARD,            profile.isBillboard());
        // layer
        tag.m_128379_(KEY_DOUBLE_SIDED,         profile.isDoubleSided());
        tag.m_128379_(KEY_DEPTH_WRITE,          profile.isDepthWrite());
        // emission
        tag.m_128405_(KEY_TINT_COLOR,           profile.getTintColor() & 0xFFFFFF);
        // Brightness is kept between 0 and 4.
        tag.m_128350_(KEY_BRIGHTNESS,           clamp(profile.getBrightness(), 0f, 4f));
        tag.m_128379_(KEY_EMISSIVE,             profile.isEmissive());
        return tag;
    }

    // ── デシリアライズ ────────────────────────────────────────────────────

    public static SheetFxGlobalProfile readProfile(@Nullable CompoundTag root) {
        SheetFxGlobalProfile profile = new SheetFxGlobalProfile();
        // A null root yields an untouched default profile.
        if (root == null) {
            return profile;
        }
        // animation
        profile.setSheetFps(clamp(root.m_128457_(KEY_SHEET_FPS), 0.1f, 60f));
        profile.setFolderTicksPerFrame(clamp(root.m_128451_(KEY_FOLDER_TICKS_PER_FRAME), 1, 20));
        // coordinate
        profile.setBaseSize(clamp(root.m_128457_(KEY_BASE_SIZE), 0.01f, 16f));
        // m_128441_ gates each optional key; when it is false the setter gets back the default it
        // already holds.
        profile.setBillboard(root.m_128441_(KEY_BILLBOARD) ? root.m_128471_(KEY_BILLBOARD) : profile.isBillboard());
        // layer
        profile.setDoubleSided(root.m_128441_(KEY_DOUBLE_SIDED)
                ? root.m_128471_(KEY_DOUBLE_SIDED) : profile.isDoubleSided());
        profile.setDepthWrite(root.m_128441_(KEY_DEPTH_WRITE)
                ? root.m_128471_(KEY_DEPTH_WRITE) : profile.isDepthWrite());
        // emission
        profile.setTintColor(root.m_128441_(KEY_TINT_COLOR)
                ? root.m_128451_(KEY_TINT_COLOR) : profile.getTintColor());
        // Brightness is clamped only when present; otherwise it keeps the default. Tint is not
        // masked on read, but the writeProfile step in normalizeRoot masks it.
        profile.setBrightness(root.m_128441_(KEY_BRIGHTNESS)
                ? clamp(root.m_128457_(KEY_BRIGHTNESS), 0f, 4f) : profile.getBrightness());
        profile.setEmissive(root.m_128441_(KEY_EMISSIVE)
                ? root.m_128471_(KEY_EMISSIVE) : profile.isEmissive());
        return profile;
    }

    // ── ルート正規化 ─────────────────────────────────────────────────────

    public static CompoundTag normalizeRoot(@Nullable CompoundTag root) {
        // Round-tripping drops any key this codec does not know, fills in missing ones, and clamps
        // and masks values.
        return writeProfile(readProfile(root));
    }

    // ── ファイルI/O ───────────────────────────────────────────────────────

    public static CompoundTag loadFromFile(Path file) throws IOException {
        // A missing or blank file yields defaults rather than an error.
        if (!Files.exists(file)) return emptyRoot();
        String snbt = Files.readString(file, StandardCharsets.UTF_8);
        if (snbt.isBlank()) return emptyRoot();
        try {
            // Parse and normalize failures are rethrown as IOException naming the file, so callers
            // handle a single exception type.
            return normalizeRoot(TagParser.m_129359_(snbt));
        } catch (Exception ex) {
            throw new IOException("Invalid SNBT in " + file, ex);
        }
    }

    public static void saveToFile(Path file, @Nullable CompoundTag root) throws IOException {
        // Parent folders are created so that a fresh server directory works, and the normalized
        // form is written rather than the raw tag.
        Files.createDirectories(file.getParent());
        Files.writeString(file, normalizeRoot(root).toString(), StandardCharsets.UTF_8);
    }

    // ── ユーティリティ ────────────────────────────────────────────────────

    private static int clamp(int value, int min, int max) {
        // Upper bound first, then lower: clamp(25, 1, 20) gives 20, and clamp(-3, 1, 20) gives 1.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Float version of the same clamp; used for rate, size and brightness.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
