/*
 * Holds the fixed table of editable override fields and lets callers list them all, look one up by
 * id, or filter them for a given NPC profile. Each entry is built through the descriptor helper
 * and kept in an unmodifiable list, and BY_ID indexes that list by id while keeping table order.
 * Filtering defers to each descriptor's Availability, so one table serves every profile and only
 * the profile's own data decides which rows appear.
 */
package io.github.dramebex.kimetsucraft.profileeditor;

import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Path strings share a prefix per category, such as attributes. for ATTRIBUTES rows, stats. for
 * STATS rows and passives.flamePassive. for the flame rows. The CORE row enabled is the exception:
 * its path equals its id.
 */
public final class ProfileOverrideFieldCatalog {
    /**
     * Twenty-six rows in display order: CORE first, then ATTRIBUTES, STATS, SKILLS, AI and
     * PASSIVES. Each row gives id, dotted path, label, category, value type, visibility, apply
     * action and availability, then min, max, step and description. Numeric rows carry bounds and
     * a step; for example, maxHealth spans 1.0 to 2000.0 in steps of 10.0. INTEGER rows still use
     * double bounds, such as 0.0 to 12.0 for the six stats. BOOLEAN, set and list rows pass null
     * for all three. Every row here uses REAPPLY_ENTITIES. regenPerSecond is DEMON_ONLY and the
     * seven flame rows are FLAME_ONLY.
     */
    private static final List<ProfileOverrideFieldDescriptor> DESCRIPTORS = List.of(
            descriptor("enabled", "enabled", "Enabled", ProfileOverrideFieldDescriptor.Category.CORE,
                    ProfileOverrideFieldDescriptor.ValueType.BOOLEAN, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, null, null, null,
                    "Enables or disables the safe override block for this profile."),
            descriptor("maxHealth", "attributes.maxHealth", "Max Health", ProfileOverrideFieldDescriptor.Category.ATTRIBUTES,
                    ProfileOverrideFieldDescriptor.ValueType.DOUBLE, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 1.0D, 2000.0D, 10.0D,
                    "Safe editable base health for this profile."),
            descriptor("attackDamage", "attributes.attackDamage", "Attack Damage", ProfileOverrideFieldDescriptor.Category.ATTRIBUTES,
                    ProfileOverrideFieldDescriptor.ValueType.DOUBLE, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 100.0D, 1.0D,
                    "Safe editable base damage for this profile."),
            descriptor("movementSpeed", "attributes.movementSpeed", "Movement Speed", ProfileOverrideFieldDescriptor.Category.ATTRIBUTES,
                    ProfileOverrideFieldDescriptor.ValueType.DOUBLE, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.05D, 0.5D, 0.01D,
                    "Safe editable movement speed for this profile."),
            descriptor("armor", "attributes.armor", "Armor", ProfileOverrideFieldDescriptor.Category.ATTRIBUTES,
                    ProfileOverrideFieldDescriptor.ValueType.DOUBLE, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 30.0D, 1.0D,
                    "Safe editable base armor for this profile."),
            descriptor("knockbackResistance", "attributes.knockbackResistance", "Knockback Resistance",
                    ProfileOverrideFieldDescriptor.Category.ATTRIBUTES, ProfileOverrideFieldDescriptor.ValueType.DOUBLE,
                    ProfileOverrideFieldDescriptor.Visibility.BASIC, ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES,
                    ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 1.0D, 0.1D,
                    "Safe editable knockback resistance for this profile."),
            descriptor("dexterity", "stats.dexterity", "Dexterity", ProfileOverrideFieldDescriptor.Category.STATS,
                    ProfileOverrideFieldDescriptor.ValueType.INTEGER, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 12.0D, 1.0D,
                    "DEXTERITY stat for this profile."),
            descriptor("speed", "stats.speed", "Speed", ProfileOverrideFieldDescriptor.Category.STATS,
                    ProfileOverrideFieldDescriptor.ValueType.INTEGER, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 12.0D, 1.0D,
                    "SPEED stat for this profile."),
            descriptor("vitality", "stats.vitality", "Vitality", ProfileOverrideFieldDescriptor.Category.STATS,
                    ProfileOverrideFieldDescriptor.ValueType.INTEGER, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 12.0D, 1.0D,
                    "VITALITY stat for this profile."),
            descriptor("concentration", "stats.concentration", "Concentration", ProfileOverrideFieldDescriptor.Category.STATS,
                    ProfileOverrideFieldDescriptor.ValueType.INTEGER, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 12.0D, 1.0D,
                    "CONCENTRATION stat for this profile."),
            descriptor("regeneration", "stats.regeneration", "Regeneration", ProfileOverrideFieldDescriptor.Category.STATS,
                    ProfileOverrideFieldDescriptor.ValueType.INTEGER, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 12.0D, 1.0D,
                    "REGENERATION stat for this profile."),
            descriptor("range", "stats.range", "Range", ProfileOverrideFieldDescriptor.Category.STATS,
                    ProfileOverrideFieldDescriptor.ValueType.INTEGER, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 12.0D, 1.0D,
                    "RANGE stat for this profile."),
            descriptor("allowedTechniques", "skills.allowedTechniques", "Allowed Techniques", ProfileOverrideFieldDescriptor.Category.SKILLS,
                    ProfileOverrideFieldDescriptor.ValueType.TECHNIQUE_SET, ProfileOverrideFieldDescriptor.Visibility.ADVANCED,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, null, null, null,
                    "Fully replaces the allowed technique set when not empty."),
            descriptor("allowedCombos", "skills.allowedCombos", "Allowed Combos", ProfileOverrideFieldDescriptor.Category.SKILLS,
                    ProfileOverrideFieldDescriptor.ValueType.COMBO_SET, ProfileOverrideFieldDescriptor.Visibility.ADVANCED,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, null, null, null,
                    "Fully replaces the allowed combo set when not empty."),
            descriptor("cooldownOverrides", "skills.cooldownOverrides", "Cooldown Overrides", ProfileOverrideFieldDescriptor.Category.SKILLS,
                    ProfileOverrideFieldDescriptor.ValueType.COOLDOWN_OVERRIDE_LIST, ProfileOverrideFieldDescriptor.Visibility.ADVANCED,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, null, null, null,
                    "Per-technique merge for cooldown overrides."),
            descriptor("weightOverrides", "skills.weightOverrides", "Weight Overrides", ProfileOverrideFieldDescriptor.Category.SKILLS,
                    ProfileOverrideFieldDescriptor.ValueType.WEIGHT_OVERRIDE_LIST, ProfileOverrideFieldDescriptor.Visibility.ADVANCED,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, null, null, null,
                    "Per-technique merge for safe weight overrides."),
            descriptor("comboPreference", "ai.comboPreference", "Combo Preference", ProfileOverrideFieldDescriptor.Category.AI,
                    ProfileOverrideFieldDescriptor.ValueType.DOUBLE, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 1.0D, 0.1D,
                    "General combo preference for this profile."),
            descriptor("nextTechniqueDelayTicks", "ai.nextTechniqueDelayTicks", "Next Technique Delay", ProfileOverrideFieldDescriptor.Category.AI,
                    ProfileOverrideFieldDescriptor.ValueType.INTEGER, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.ALL, 0.0D, 12000.0D, 1.0D,
                    "Base delay between techniques."),
            descriptor("regenPerSecond", "ai.regenPerSecond", "Regen Per Second", ProfileOverrideFieldDescriptor.Category.AI,
                    ProfileOverrideFieldDescriptor.ValueType.DOUBLE, ProfileOverrideFieldDescriptor.Visibility.BASIC,
                    ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES, ProfileOverrideFieldDescriptor.Availability.DEMON_ONLY, 0.0D, 100.0D, 0.5D,
                    "Regeneration per second for demon profiles."),
            descriptor("flameInitialStacks", "passives.flamePassive.initialStacks", "Flame Initial Stacks",
                    ProfileOverrideFieldDescriptor.Category.PASSIVES, ProfileOverrideFieldDescriptor.ValueType.INTEGER,
                    ProfileOverrideFieldDescriptor.Visibility.ADVANCED, ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES,
                    ProfileOverrideFieldDescriptor.Availability.FLAME_ONLY, 0.0D, 100.0D, 1.0D,
                    "Initial stacks for the Flame passive."),
            descriptor("flameMinStacks", "passives.flamePassive.minStacks", "Flame Min Stacks",
                    ProfileOverrideFieldDescriptor.Category.PASSIVES, ProfileOverrideFieldDescriptor.ValueType.INTEGER,
                    ProfileOverrideFieldDescriptor.Visibility.ADVANCED, ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES,
                    ProfileOverrideFieldDescriptor.Availability.FLAME_ONLY, 0.0D, 100.0D, 1.0D,
                    "Minimum stacks for the Flame passive."),
            descriptor("flameStacksPerHit", "passives.flamePassive.stacksPerHit", "Flame Stacks Per Hit",
                    ProfileOverrideFieldDescriptor.Category.PASSIVES, ProfileOverrideFieldDescriptor.ValueType.INTEGER,
                    ProfileOverrideFieldDescriptor.Visibility.ADVANCED, ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES,
                    ProfileOverrideFieldDescriptor.Availability.FLAME_ONLY, 0.0D, 20.0D, 1.0D,
                    "Stacks gained per hit for the Flame passive."),
            descriptor("flameMaxStacks", "passives.flamePassive.maxStacks", "Flame Max Stacks",
                    ProfileOverrideFieldDescriptor.Category.PASSIVES, ProfileOverrideFieldDescriptor.ValueType.INTEGER,
                    ProfileOverrideFieldDescriptor.Visibility.ADVANCED, ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES,
                    ProfileOverrideFieldDescriptor.Availability.FLAME_ONLY, 0.0D, 100.0D, 1.0D,
                    "Stack cap for the Flame passive."),
            descriptor("flameDamagePerStack", "passives.flamePassive.damagePerStack", "Flame Damage Per Stack",
                    ProfileOverrideFieldDescriptor.Category.PASSIVES, ProfileOverrideFieldDescriptor.ValueType.DOUBLE,
                    ProfileOverrideFieldDescriptor.Visibility.ADVANCED, ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES,
                    ProfileOverrideFieldDescriptor.Availability.FLAME_ONLY, 0.0D, 1.0D, 0.01D,
                    "Extra damage per stack for the Flame passive."),
            descriptor("flameDecayDelayTicks", "passives.flamePassive.decayDelayTicks", "Flame Decay Delay",
                    ProfileOverrideFieldDescriptor.Category.PASSIVES, ProfileOverrideFieldDescriptor.ValueType.INTEGER,
                    ProfileOverrideFieldDescriptor.Visibility.ADVANCED, ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES,
                    ProfileOverrideFieldDescriptor.Availability.FLAME_ONLY, 0.0D, 12000.0D, 1.0D,
                    "Ticks before Flame passive decay begins."),
            descriptor("flameStacksLostPerDecay", "passives.flamePassive.stacksLostPerDecay", "Flame Stacks Lost Per Decay",
                    ProfileOverrideFieldDescriptor.Category.PASSIVES, ProfileOverrideFieldDescriptor.ValueType.INTEGER,
                    ProfileOverrideFieldDescriptor.Visibility.ADVANCED, ProfileOverrideFieldDescriptor.ApplyAction.REAPPLY_ENTITIES,
                    ProfileOverrideFieldDescriptor.Availability.FLAME_ONLY, 0.0D, 20.0D, 1.0D,
                    "Stacks lost per decay tick.")
    );

    /**
     * Maps each id to its descriptor. This field must stay declared below DESCRIPTORS, because
     * static fields initialise in textual order and the stream would otherwise run on a null list.
     * On a duplicate id the merge function keeps the first row, so a later row with the same id
     * would still show in getAll and getAvailableFor but would never be returned by get.
     * LinkedHashMap keeps the map in table order.
     */
    private static final Map<String, ProfileOverrideFieldDescriptor> BY_ID =
            DESCRIPTORS.stream().collect(Collectors.toMap(ProfileOverrideFieldDescriptor::id, descriptor -> descriptor, (left, right) -> left, LinkedHashMap::new));

    /**
     * Only static members are used, and the private constructor prevents instances.
     */
    private ProfileOverrideFieldCatalog() {
    }

    /**
     * Returns the table itself rather than a copy. List.of made it unmodifiable, so callers see
     * every row in table order but cannot add, remove or replace rows.
     */
    public static List<ProfileOverrideFieldDescriptor> getAll() {
        return DESCRIPTORS;
    }

    /**
     * A plain map lookup keyed by id, not by path. An id missing from the table returns null, so
     * callers must check the result. This includes a path such as attributes.maxHealth passed
     * where the id maxHealth was meant.
     */
    public static ProfileOverrideFieldDescriptor get(String id) {
        return BY_ID.get(id);
    }

    /**
     * Builds a new list, in table order, holding each row whose Availability accepts the profile.
     * A null profile yields an empty list, because every Availability rejects null. Take a profile
     * whose flamePassiveConfig() and regenPerSecond() are both null: the seven FLAME_ONLY rows and
     * the one DEMON_ONLY row drop out, leaving 18 of the 26. A profile with both values set keeps
     * all 26.
     */
    public static List<ProfileOverrideFieldDescriptor> getAvailableFor(@Nullable NpcProfile profile) {
        return DESCRIPTORS.stream()
                .filter(descriptor -> descriptor.isAvailableFor(profile))
                .collect(Collectors.toList());
    }

    /**
     * Passes its arguments straight to the record constructor in the same order, which keeps each
     * table row to a single call. The boxed Double parameters let rows pass null for min, max and
     * step when their value type has no numeric range.
     */
    private static ProfileOverrideFieldDescriptor descriptor(
            String id,
            String path,
            String label,
            ProfileOverrideFieldDescriptor.Category category,
            ProfileOverrideFieldDescriptor.ValueType valueType,
            ProfileOverrideFieldDescriptor.Visibility visibility,
            ProfileOverrideFieldDescriptor.ApplyAction applyAction,
            ProfileOverrideFieldDescriptor.Availability availability,
            @Nullable Double minValue,
            @Nullable Double maxValue,
            @Nullable Double step,
            String description) {
        // Bounds and step are stored exactly as given. For example, movementSpeed keeps 0.05 to
        // 0.5 with step 0.01, and knockbackResistance keeps 0.0 to 1.0 with step 0.1.
        return new ProfileOverrideFieldDescriptor(id, path, label, category, valueType, visibility, applyAction, availability, minValue, maxValue, step, description);
    }
}
