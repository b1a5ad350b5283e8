/*
 * Converts sword render profiles between three forms: an NBT root holding a "profiles" list of
 * compounds, a LinkedHashMap keyed by sword id, and SNBT text files. readProfiles validates each
 * compound and clamps it into SwordProfileData. writeProfiles turns the records back into
 * compounds. normalizeRoot chains the two, and both file methods pass through it, so any root that
 * is loaded or saved is rebuilt from validated records.
 */
package io.github.dramebex.kimetsucraft.tuner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

public final class SwordRenderStateCodec {
    /**
     * writeProfile and readProfile spell the per-profile keys as string literals with the same
     * text as these constants, so a key renamed here alone does not change the stored format.
     */
    private static final String KEY_PROFILES = "profiles";
    private static final String KEY_SWORD_ID = "swordId";
    private static final String KEY_MIN_LIGHT = "minLight";
    private static final String KEY_EMISSIVE = "emissive";

    private SwordRenderStateCodec() {
    }

    public static CompoundTag emptyRoot() {
        CompoundTag root = new CompoundTag();
        root.m_128365_(KEY_PROFILES, new ListTag());
        return root;
    }

    public static CompoundTag writeProfiles(Collection<SwordProfileData> profiles) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();

        for (SwordProfileData p : profiles) {
            list.add(writeProfile(p));
        }

        root.m_128365_(KEY_PROFILES, list);
        return root;
    }

    /**
     * Builds a map in list order and keeps only compound entries whose swordId is non-null and not
     * blank. A repeated swordId replaces the earlier value but keeps the first position, because
     * LinkedHashMap ordering is by first insertion. A null root, or one that fails the profiles
     * check, yields an empty map.
     */
    public static LinkedHashMap<String, SwordProfileData> readProfiles(@Nullable CompoundTag root) {
        LinkedHashMap<String, SwordProfileData> map = new LinkedHashMap<>();
        if (root != null && root.m_128425_(KEY_PROFILES, 9)) {
            ListTag list = root.m_128437_(KEY_PROFILES, 10);

            for (Tag tag : list) {
                if (tag instanceof CompoundTag) {
                    CompoundTag compound = (CompoundTag) tag;
                    SwordProfileData data = readProfile(compound);
                    if (data != null) {
                        map.put(data.swordId(), data);
                    }
                }
            }

            return map;
        } else {
            return map;
        }
    }

    /**
     * The round trip through readProfiles and writeProfiles drops invalid entries, collapses
     * duplicate ids to the last one seen and clamps minLight.
     */
    public static CompoundTag normalizeRoot(@Nullable CompoundTag root) {
        return writeProfiles(readProfiles(root).values());
    }

    /**
     * A missing or blank file gives the same root as emptyRoot. Any failure while parsing or
     * normalizing is rethrown as an IOException that names the file.
     */
    public static CompoundTag loadFromFile(Path file) throws IOException {
        if (!Files.exists(file)) {
            return emptyRoot();
        } else {
            String snbt = Files.readString(file, StandardCharsets.UTF_8);
            if (snbt.isBlank()) {
                return emptyRoot();
            } else {
                try {
                    return normalizeRoot(TagParser.m_129359_(snbt));
                } catch (Exception ex) {
                    throw new IOException("Invalid SNBT in " + file, ex);
                }
            }
        }
    }

    public static void saveToFile(Path file, @Nullable CompoundTag root) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, normalizeRoot(root).toString(), StandardCharsets.UTF_8);
    }

    private static CompoundTag writeProfile(SwordProfileData p) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("swordId", p.swordId());
        // Clamps minLight into 0..15, so 20 is written as 15 and -3 as 0.
        tag.m_128405_("minLight", Math.max(0, Math.min(15, p.minLight())));
        tag.m_128379_("emissive", p.emissive());
        return tag;
    }

    @Nullable
    private static SwordProfileData readProfile(CompoundTag tag) {
        String id = tag.m_128461_("swordId");
        if (id != null && !id.isBlank()) {
            int minLight = Math.max(0, Math.min(15, tag.m_128451_("minLight")));
            boolean emissive = tag.m_128471_("emissive");
            return new SwordProfileData(id, minLight, emissive);
        } else {
            return null;
        }
    }

    /**
     * The record does not clamp minLight itself; the 0..15 range is applied only when a profile is
     * read or written.
     */
    public static record SwordProfileData(String swordId, int minLight, boolean emissive) {

    }
}
