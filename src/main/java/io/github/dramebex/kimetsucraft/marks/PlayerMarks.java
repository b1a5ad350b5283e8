/*
 * HashMap-backed mark store whose tag set is rebuilt from the whole map after every set or remove.
 */
package io.github.dramebex.kimetsucraft.marks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class PlayerMarks implements IPlayerMarks {
    private final Map<MarkId, MarkInstance> all = new HashMap<>();
    private final Set<String> activeTags = new HashSet<>();

    /**
     * Returns the live map; edits made through it skip tag recomputation, so callers must call
     * recomputeActiveTags afterwards.
     */
    @Override public Map<MarkId, MarkInstance> getAll() { return all; }

    @Override public void set(MarkId id, MarkInstance inst) {
        // A null instance or a level of 0 or below deletes the entry, so set never stores a
        // non-positive level.
        if (inst == null || inst.level() <= 0) {
            all.remove(id);
        } else {
            all.put(id, inst);
        }
        recomputeActiveTags();
    }

    @Override public void remove(MarkId id) {
        all.remove(id);
        recomputeActiveTags();
    }

    @Override public Set<String> getActiveTags() { return activeTags; }

    /**
     * Tags come from every stored entry regardless of expiresAt; the set removes duplicates, so
     * FIRE plus ROOT plus SILENCE yields {elemental, control}.
     */
    @Override public void recomputeActiveTags() {
        activeTags.clear();
        for (Map.Entry<MarkId, MarkInstance> e : all.entrySet()) {
            switch (e.getKey()) {
                case FIRE -> activeTags.add("elemental");
                case IMMUNITY -> activeTags.add("immunity");
                case STASIS, ROOT, SILENCE -> activeTags.add("control");
                case INVULNERABLE -> activeTags.add("immunity");
                case PRIORITY_SHIELD -> { activeTags.add("immunity"); activeTags.add("priority"); }
                case SUPER_ARMOR -> activeTags.add("armor");
                case ATTACK_PRIORITY -> activeTags.add("attack");
            }
        }
    }
}
