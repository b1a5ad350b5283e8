/*
 * Immutable description of one editable config entry as the catalog builds it: id and dotted path,
 * display labels and category, value kind, visibility tier, post-save action, numeric bounds and
 * step, allowed enum names, a one-line description, and table length and element bounds for number
 * lists.
 */
package io.github.dramebex.kimetsucraft.configeditor;

import java.util.List;

import javax.annotation.Nullable;

public record GeneralConfigFieldDescriptor(
        String id,
        String path,
        String label,
        String categoryId,
        String categoryLabel,
        ValueType valueType,
        Visibility visibility,
        ApplyAction applyAction,
        @Nullable Double minValue,
        @Nullable Double maxValue,
        @Nullable Double step,
        List<String> enumValues,
        String description,
        /** For DOUBLE_LIST: number of entries in the default table. 0 for non-list types. */
        int listSize,
        /** For DOUBLE_LIST: per-element minimum. Null for non-list types. */
        @Nullable Double elementMin,
        /** For DOUBLE_LIST: per-element maximum. Null for non-list types. */
        @Nullable Double elementMax) {

    /**
     * STRING_LIST and DOUBLE_LIST are inferred from a list default; the other kinds come from the
     * Forge value's type.
     */
    public enum ValueType {
        BOOLEAN,
        INTEGER,
        DOUBLE,
        STRING_LIST,
        DOUBLE_LIST,
        ENUM
    }

    /**
     * Tier assigned from domain and path by the catalog.
     */
    public enum Visibility {
        BASIC,
        ADVANCED
    }

    /**
     * What a change needs in order to take effect, each with a display name and a one-sentence
     * summary.
     */
    public enum ApplyAction {
        INSTANT(
                "Instant",
                "Available immediately without extra runtime repair."),
        REFRESH_PLAYERS(
                "Refresh Players",
                "Recomputes live player-derived gameplay state."),
        INTERRUPT_PLAYER_CHARGES(
                "Interrupt Charges",
                "Cancels active Rengoku charging so new charge limits apply cleanly."),
        CANCEL_NPC_TECHNIQUES(
                "Cancel NPC Techniques",
                "Stops active NPC technique executions so updated timings apply cleanly."),
        NEW_EXECUTIONS_ONLY(
                "New Executions",
                "Only affects techniques started after the save."),
        RESTART_SERVER(
                "Restart Server",
                "The value is saved immediately but takes effect after the server restarts.");

        private final String displayName;
        private final String summary;

        ApplyAction(String displayName, String summary) {
            this.displayName = displayName;
            this.summary = summary;
        }

        public String displayName() {
            return displayName;
        }

        public String summary() {
            return summary;
        }
    }
}
