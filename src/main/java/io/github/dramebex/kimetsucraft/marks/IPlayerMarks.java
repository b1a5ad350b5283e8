/*
 * Contract for a living entity's mark store: a map from MarkId to MarkInstance plus derived string
 * tags, with defaults that read a missing mark's level and expiry as 0.
 */
package io.github.dramebex.kimetsucraft.marks;

import java.util.Map;
import java.util.Set;

public interface IPlayerMarks {
    Map<MarkId, MarkInstance> getAll();
    void set(MarkId id, MarkInstance instance);
    void remove(MarkId id);

    default int getLevel(MarkId id) {
        MarkInstance m = getAll().get(id);
        return m == null ? 0 : m.level();
    }

    default long getExpiresAt(MarkId id) {
        MarkInstance m = getAll().get(id);
        return m == null ? 0L : m.expiresAt();
    }

    Set<String> getActiveTags();
    void recomputeActiveTags();
}
