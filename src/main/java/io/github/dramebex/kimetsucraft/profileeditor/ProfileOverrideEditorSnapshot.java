/*
 * Carries one editor view of NPC profile overrides across a FriendlyByteBuf: the chosen profile
 * id, a summary per profile, the descriptor ids on offer, three value tags and a list of warning
 * strings. encode writes each field in declaration order and decode reads them back in that same
 * order, so the two methods must always change together. Each list goes out as its size followed
 * by its elements, and ProfileSummary slots its own encode and decode into the same stream.
 */
package io.github.dramebex.kimetsucraft.profileeditor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record ProfileOverrideEditorSnapshot(
        String selectedProfileId,
        List<ProfileSummary> profiles,
        List<String> availableDescriptorIds,
        CompoundTag baseValues,
        CompoundTag overrideValues,
        CompoundTag effectiveValues,
        List<String> warnings
) {
    /**
     * The order of these writes is the wire format: the selected id, then a counted list of
     * summaries, a counted list of descriptor ids, the base, override and effective tags, and
     * finally the counted warnings. Moving or adding a write without the matching read in decode
     * misaligns every field that follows it.
     */
    public static void encode(ProfileOverrideEditorSnapshot snapshot, FriendlyByteBuf buf) {
        buf.m_130070_(snapshot.selectedProfileId());
        buf.m_130130_(snapshot.profiles().size());
        for (ProfileSummary profile : snapshot.profiles()) {
            ProfileSummary.encode(profile, buf);
        }
        buf.m_130130_(snapshot.availableDescriptorIds().size());
        for (String descriptorId : snapshot.availableDescriptorIds()) {
            buf.m_130070_(descriptorId);
        }
        buf.m_130079_(snapshot.baseValues());
        buf.m_130079_(snapshot.overrideValues());
        buf.m_130079_(snapshot.effectiveValues());
        buf.m_130130_(snapshot.warnings().size());
        for (String warning : snapshot.warnings()) {
            buf.m_130070_(warning);
        }
    }

    /**
     * Each list is presized from the count just read, and its loop consumes exactly that many
     * entries before the next field is read.
     */
    public static ProfileOverrideEditorSnapshot decode(FriendlyByteBuf buf) {
        String selectedProfileId = buf.m_130277_();
        int profileCount = buf.m_130242_();
        List<ProfileSummary> profiles = new ArrayList<>(profileCount);
        for (int index = 0; index < profileCount; index++) {
            profiles.add(ProfileSummary.decode(buf));
        }

        int descriptorCount = buf.m_130242_();
        List<String> descriptorIds = new ArrayList<>(descriptorCount);
        for (int index = 0; index < descriptorCount; index++) {
            descriptorIds.add(buf.m_130277_());
        }

        // Every tag passes through defaultTag, so the record holds an empty CompoundTag rather
        // than null when the buffer yields none.
        CompoundTag baseValues = defaultTag(buf.m_130260_());
        CompoundTag overrideValues = defaultTag(buf.m_130260_());
        CompoundTag effectiveValues = defaultTag(buf.m_130260_());
        int warningCount = buf.m_130242_();
        List<String> warnings = new ArrayList<>(warningCount);
        for (int index = 0; index < warningCount; index++) {
            warnings.add(buf.m_130277_());
        }

        return new ProfileOverrideEditorSnapshot(
                selectedProfileId,
                profiles,
                descriptorIds,
                baseValues,
                overrideValues,
                effectiveValues,
                warnings
        );
    }

    private static CompoundTag defaultTag(@Nullable CompoundTag tag) {
        return tag == null ? new CompoundTag() : tag;
    }

    /**
     * Writes three strings and then a boolean, and reads them back in the same order on decode.
     */
    public record ProfileSummary(String profileId, String displayName, String groupKey, boolean hasOverride) {
        public static void encode(ProfileSummary summary, FriendlyByteBuf buf) {
            buf.m_130070_(summary.profileId());
            buf.m_130070_(summary.displayName());
            buf.m_130070_(summary.groupKey());
            buf.writeBoolean(summary.hasOverride());
        }

        public static ProfileSummary decode(FriendlyByteBuf buf) {
            return new ProfileSummary(
                    buf.m_130277_(),
                    buf.m_130277_(),
                    buf.m_130277_(),
                    buf.readBoolean()
            );
        }
    }
}
