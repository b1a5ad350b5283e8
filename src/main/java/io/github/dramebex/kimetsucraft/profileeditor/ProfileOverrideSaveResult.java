/*
 * Carries the outcome of a profile override save across the network as a record of a success flag,
 * profile id, summary, four string lists and an editor snapshot. encode writes these in a fixed
 * order and decode reads them back in the same order. Each list goes out as a count followed by
 * its strings.
 */
package io.github.dramebex.kimetsucraft.profileeditor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record ProfileOverrideSaveResult(
    boolean success,
    String profileId,
    String summary,
    List<String> changedFieldIds,
    List<String> applyActions,
    List<String> errors,
    List<String> warnings,
    ProfileOverrideEditorSnapshot snapshot
) {
    /**
     * The write order here must match decode exactly, because every field is read positionally;
     * reordering or adding a field on one side only would misread every value after it.
     */
    public static void encode(ProfileOverrideSaveResult result, FriendlyByteBuf buf) {
        buf.writeBoolean(result.success());
        buf.m_130070_(result.profileId());
        buf.m_130070_(result.summary());
        writeStrings(buf, result.changedFieldIds());
        writeStrings(buf, result.applyActions());
        writeStrings(buf, result.errors());
        writeStrings(buf, result.warnings());
        ProfileOverrideEditorSnapshot.encode(result.snapshot(), buf);
    }

    public static ProfileOverrideSaveResult decode(FriendlyByteBuf buf) {
        boolean success = buf.readBoolean();
        String profileId = buf.m_130277_();
        String summary = buf.m_130277_();
        List<String> changedFieldIds = readStrings(buf);
        List<String> applyActions = readStrings(buf);
        List<String> errors = readStrings(buf);
        List<String> warnings = readStrings(buf);
        ProfileOverrideEditorSnapshot snapshot = ProfileOverrideEditorSnapshot.decode(buf);
        return new ProfileOverrideSaveResult(success, profileId, summary, changedFieldIds, applyActions, errors, warnings, snapshot);
    }

    /**
     * Writes the size first so readStrings knows how many strings follow; an empty list becomes
     * just a zero count.
     */
    private static void writeStrings(FriendlyByteBuf buf, List<String> values) {
        buf.m_130130_(values.size());
        for (String value : values) {
            buf.m_130070_(value);
        }
    }

    private static List<String> readStrings(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        // Presizes the list to the received count; a count of 0 yields an empty but still mutable
        // list.
        List<String> values = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(buf.m_130277_());
        }
        return values;
    }
}
