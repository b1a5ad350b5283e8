/*
 * Describes one editable override field: its id and dotted path, display label, category, value
 * kind, visibility tier, apply action, which profiles may use it, an optional numeric min, max and
 * step, and help text. Availability holds the profile test itself, with each constant overriding
 * isAvailableFor, and the record's isAvailableFor simply forwards to the descriptor's constant.
 */
package io.github.dramebex.kimetsucraft.profileeditor;

import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;

import javax.annotation.Nullable;

public record ProfileOverrideFieldDescriptor(
        String id,
        String path,
        String label,
        Category category,
        ValueType valueType,
        Visibility visibility,
        ApplyAction applyAction,
        Availability availability,
        @Nullable Double minValue,
        @Nullable Double maxValue,
        @Nullable Double step,
        String description
) {
    /**
     * Delegates to the availability constant, so a new profile rule is added as an Availability
     * constant rather than by changing this method.
     */
    public boolean isAvailableFor(@Nullable NpcProfile profile) {
        return availability.isAvailableFor(profile);
    }

    public enum Category {
        CORE,
        ATTRIBUTES,
        STATS,
        SKILLS,
        AI,
        PASSIVES
    }

    public enum ValueType {
        BOOLEAN,
        INTEGER,
        DOUBLE,
        TECHNIQUE_SET,
        COMBO_SET,
        COOLDOWN_OVERRIDE_LIST,
        WEIGHT_OVERRIDE_LIST
    }

    public enum Visibility {
        BASIC,
        ADVANCED
    }

    public enum ApplyAction {
        INSTANT,
        REAPPLY_ENTITIES,
        NEW_SPAWNS_ONLY
    }

    /**
     * All three constants return false for a null profile. FLAME_ONLY additionally requires a
     * non-null flamePassiveConfig(), and DEMON_ONLY a non-null regenPerSecond().
     */
    public enum Availability {
        ALL {
            @Override
            public boolean isAvailableFor(NpcProfile profile) {
                return profile != null;
            }
        },
        FLAME_ONLY {
            @Override
            public boolean isAvailableFor(NpcProfile profile) {
                return profile != null && profile.flamePassiveConfig() != null;
            }
        },
        DEMON_ONLY {
            @Override
            public boolean isAvailableFor(NpcProfile profile) {
                return profile != null && profile.regenPerSecond() != null;
            }
        };

        public abstract boolean isAvailableFor(NpcProfile profile);
    }
}
