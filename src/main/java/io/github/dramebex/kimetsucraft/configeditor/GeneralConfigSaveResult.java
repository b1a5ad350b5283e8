/*
 * Carries the outcome of a general-config save across the network. encode writes the success flag,
 * domain id, summary, four string lists and the editor snapshot, and decode must read them back in
 * exactly that order.
 */
package io.github.dramebex.kimetsucraft.configeditor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record GeneralConfigSaveResult(
    boolean success,
    String domainId,
    String summary,
    List<String> changedFieldIds,
    List<String> applyActions,
    List<String> errors,
    List<String> warnings,
    GeneralConfigEditorSnapshot snapshot) {
    public static void encode(GeneralConfigSaveResult result, FriendlyByteBuf buf) {
        buf.writeBoolean(result.success());
        buf.m_130070_(result.domainId());
        buf.m_130070_(result.summary());
        writeStrings(buf, result.changedFieldIds());
        writeStrings(buf, result.applyActions());
        writeStrings(buf, result.errors());
        writeStrings(buf, result.warnings());
        // The snapshot is written last, so decode reads it only after all four lists.
        GeneralConfigEditorSnapshot.encode(result.snapshot(), buf);
    }

    public static GeneralConfigSaveResult decode(FriendlyByteBuf buf) {
        boolean success = buf.readBoolean();
        String domainId = buf.m_130277_();
        String summary = buf.m_130277_();
        List<String> changedFieldIds = readStrings(buf);
        List<String> applyActions = readStrings(buf);
        List<String> errors = readStrings(buf);
        List<String> warnings = readStrings(buf);
        GeneralConfigEditorSnapshot snapshot = GeneralConfigEditorSnapshot.decode(buf);
        return new GeneralConfigSaveResult(success, domainId, summary, changedFieldIds, applyActions, errors, warnings, snapshot);
    }

    /**
     * Writes the count first so readStrings knows how many strings follow. An empty list writes
     * only a zero count.
     */
    private static void writeStrings(FriendlyByteBuf buf, List<String> values) {
        buf.m_130130_(values.size());
        for (String value : values) {
            buf.m_130070_(value);
        }
    }

    /**
     * The count read here sizes the list up front. A zero count returns an empty, mutable list.
     */
    private static List<String> readStrings(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<String> values = new java.util.ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(buf.m_130277_());
        }
        return values;
    }
}
