/*
 * Converts NPC profiles and profile overrides to and from the compound tags an editor works on,
 * and reports what changed or was dropped. writeProfile dumps every field of a resolved profile,
 * writeOverride writes only the fields an override sets, and readOverride turns an edited tag back
 * into an override spec, clamping each number into a fixed range and adding a message to the
 * caller's warnings collection for each clamp. collectChangedFieldIds diffs two such tags along
 * descriptor paths, and collectMergeWarnings merges an override into its base profile to report
 * requested techniques and combos that did not survive. The class keeps no state; the warnings
 * collection belongs to the caller and can be shared across calls.
 */
package io.github.dramebex.kimetsucraft.profileeditor;

import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfileMergeService;
import io.github.dramebex.kimetsucraft.entity.npc.base.ProfileOverrideSpec;
import io.github.dramebex.kimetsucraft.entity.npc.base.ProfileOverrideValueCodec;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Static-only codec; all work is done by the public static methods and their private helpers
 * below.
 */
public final class ProfileOverrideEditorCodec {
    /**
     * Writes every attribute, stat and skill list unconditionally, so the tag shows the complete
     * effective profile with enabled set to true; only the nullable AI values and the flame
     * passive section depend on what the profile carries.
     */
    public static CompoundTag writeProfile(NpcProfile profile) {
        CompoundTag root = new CompoundTag();
        root.m_128379_("enabled", true);
        CompoundTag attributes = new CompoundTag();
        attributes.m_128347_("maxHealth", profile.maxHealth());
        attributes.m_128347_("attackDamage", profile.attackDamage());
        attributes.m_128347_("movementSpeed", profile.movementSpeed());
        attributes.m_128347_("armor", profile.armor());
        attributes.m_128347_("knockbackResistance", profile.knockbackResistance());
        root.m_128365_("attributes", attributes);
        CompoundTag stats = new CompoundTag();
        // A stat absent from the profile's map is written as 0 instead of being omitted, so all
        // six stat keys are always present in the result.
        stats.m_128405_("dexterity", (Integer)profile.stats().getOrDefault(StatType.DEXTERITY, 0));
        stats.m_128405_("speed", (Integer)profile.stats().getOrDefault(StatType.SPEED, 0));
        stats.m_128405_("vitality", (Integer)profile.stats().getOrDefault(StatType.VITALITY, 0));
        stats.m_128405_("concentration", (Integer)profile.stats().getOrDefault(StatType.CONCENTRATION, 0));
        stats.m_128405_("regeneration", (Integer)profile.stats().getOrDefault(StatType.REGENERATION, 0));
        stats.m_128405_("range", (Integer)profile.stats().getOrDefault(StatType.RANGE, 0));
        root.m_128365_("stats", stats);
        CompoundTag skills = new CompoundTag();
        // Skill lists are written even when empty; readOverride treats an empty list exactly like
        // a missing one.
        skills.m_128365_("allowedTechniques", ProfileOverrideEditorCodec.writeStringList(ProfileOverrideValueCodec.formatTechniqueIds(profile.allowedTechniques())));
        skills.m_128365_("allowedCombos", ProfileOverrideEditorCodec.writeStringList(ProfileOverrideValueCodec.formatComboIds(profile.allowedCombos())));
        skills.m_128365_("cooldownOverrides", ProfileOverrideEditorCodec.writeStringList(ProfileOverrideValueCodec.formatCooldownOverrides(profile.cooldownOverrides())));
        skills.m_128365_("weightOverrides", ProfileOverrideEditorCodec.writeStringList(ProfileOverrideValueCodec.formatWeightOverrides(profile.weightOverrides())));
        root.m_128365_("skills", skills);
        CompoundTag ai = new CompoundTag();
        ai.m_128350_("comboPreference", profile.comboPreference());
        // Null AI values leave their key out entirely, so a reader can tell an unset value from
        // zero.
        if (profile.nextTechniqueDelayTicks() != null) {
            ai.m_128405_("nextTechniqueDelayTicks", profile.nextTechniqueDelayTicks());
        }
        if (profile.regenPerSecond() != null) {
            ai.m_128347_("regenPerSecond", profile.regenPerSecond());
        }
        root.m_128365_("ai", ai);
        // The passives section exists only for profiles with a flame passive config; readOverride
        // likewise ignores passives when the base profile has none.
        if (profile.flamePassiveConfig() != null) {
            CompoundTag passives = new CompoundTag();
            CompoundTag flamePassive = new CompoundTag();
            flamePassive.m_128405_("initialStacks", profile.flamePassiveConfig().initialStacks());
            flamePassive.m_128405_("minStacks", profile.flamePassiveConfig().minStacks());
            flamePassive.m_128405_("stacksPerHit", profile.flamePassiveConfig().stacksPerHit());
            flamePassive.m_128405_("maxStacks", profile.flamePassiveConfig().maxStacks());
            flamePassive.m_128350_("damagePerStack", profile.flamePassiveConfig().damagePerStack());
            flamePassive.m_128405_("decayDelayTicks", profile.flamePassiveConfig().decayDelayTicks());
            flamePassive.m_128405_("stacksLostPerDecay", profile.flamePassiveConfig().stacksLostPerDecay());
            passives.m_128365_("flamePassive", flamePassive);
            root.m_128365_("passives", passives);
        }
        return root;
    }

    /**
     * Writes only what the override sets: null attributes, stats missing from the map, null skill
     * sets and empty cooldown or weight maps are skipped, and any section whose tag stays empty is
     * left out. A null override yields a tag holding only enabled=false, which readOverride reads
     * back as a disabled override with no fields.
     */
    public static CompoundTag writeOverride(@Nullable ProfileOverrideSpec override) {
        CompoundTag root = new CompoundTag();
        if (override == null) {
            root.m_128379_("enabled", false);
            return root;
        }
        // The enabled flag is written from the spec even when false, and the remaining fields are
        // still written, so a disabled override keeps its edited values.
        root.m_128379_("enabled", override.enabled());

        ProfileOverrideSpec.AttributesOverride attributes = override.attributes();
        CompoundTag attributesTag = new CompoundTag();
        if (attributes.maxHealth() != null) {
            attributesTag.m_128347_("maxHealth", attributes.maxHealth());
        }
        if (attributes.attackDamage() != null) {
            attributesTag.m_128347_("attackDamage", attributes.attackDamage());
        }
        if (attributes.movementSpeed() != null) {
            attributesTag.m_128347_("movementSpeed", attributes.movementSpeed());
        }
        if (attributes.armor() != null) {
            attributesTag.m_128347_("armor", attributes.armor());
        }
        if (attributes.knockbackResistance() != null) {
            attributesTag.m_128347_("knockbackResistance", attributes.knockbackResistance());
        }
        // An empty section is dropped so the tag stays minimal and a path lookup finds no key
        // rather than an empty compound.
        if (!attributesTag.m_128456_()) {
            root.m_128365_("attributes", attributesTag);
        }

        CompoundTag statsTag = new CompoundTag();
        ProfileOverrideEditorCodec.putStat(statsTag, "dexterity", override.stats(), StatType.DEXTERITY);
        ProfileOverrideEditorCodec.putStat(statsTag, "speed", override.stats(), StatType.SPEED);
        ProfileOverrideEditorCodec.putStat(statsTag, "vitality", override.stats(), StatType.VITALITY);
        ProfileOverrideEditorCodec.putStat(statsTag, "concentration", override.stats(), StatType.CONCENTRATION);
        ProfileOverrideEditorCodec.putStat(statsTag, "regeneration", override.stats(), StatType.REGENERATION);
        ProfileOverrideEditorCodec.putStat(statsTag, "range", override.stats(), StatType.RANGE);
        if (!statsTag.m_128456_()) {
            root.m_128365_("stats", statsTag);
        }

        ProfileOverrideSpec.SkillsOverride skills = override.skills();
        CompoundTag skillsTag = new CompoundTag();
        // A null technique or combo set means not overridden and is skipped, but a non-null empty
        // set is still written as an empty list.
        if (skills.allowedTechniques() != null) {
            skillsTag.m_128365_("allowedTechniques", ProfileOverrideEditorCodec.writeStringList(ProfileOverrideValueCodec.formatTechniqueIds(skills.allowedTechniques())));
        }
        if (skills.allowedCombos() != null) {
            skillsTag.m_128365_("allowedCombos", ProfileOverrideEditorCodec.writeStringList(ProfileOverrideValueCodec.formatComboIds(skills.allowedCombos())));
        }
        // The cooldown and weight maps are tested with isEmpty directly, so these getters are
        // expected to return a map, never null.
        if (!skills.cooldownOverrides().isEmpty()) {
            skillsTag.m_128365_("cooldownOverrides", ProfileOverrideEditorCodec.writeStringList(ProfileOverrideValueCodec.formatCooldownOverrides(skills.cooldownOverrides())));
        }
        if (!skills.weightOverrides().isEmpty()) {
            skillsTag.m_128365_("weightOverrides", ProfileOverrideEditorCodec.writeStringList(ProfileOverrideValueCodec.formatWeightOverrides(skills.weightOverrides())));
        }
        if (!skillsTag.m_128456_()) {
            root.m_128365_("skills", skillsTag);
        }

        ProfileOverrideSpec.AiOverride ai = override.ai();
        CompoundTag aiTag = new CompoundTag();
        if (ai.comboPreference() != null) {
            aiTag.m_128350_("comboPreference", ai.comboPreference());
        }
        if (ai.nextTechniqueDelayTicks() != null) {
            aiTag.m_128405_("nextTechniqueDelayTicks", ai.nextTechniqueDelayTicks());
        }
        if (ai.regenPerSecond() != null) {
            aiTag.m_128347_("regenPerSecond", ai.regenPerSecond());
        }
        if (!aiTag.m_128456_()) {
            root.m_128365_("ai", aiTag);
        }

        ProfileOverrideSpec.FlamePassiveOverride flamePassive = override.passives().flamePassive();
        // Both the flame tag and its passives wrapper are attached only when at least one flame
        // field is set, so a flame override whose fields are all null writes nothing.
        if (flamePassive != null) {
            CompoundTag passivesTag = new CompoundTag();
            CompoundTag flameTag = new CompoundTag();
            if (flamePassive.initialStacks() != null) flameTag.m_128405_("initialStacks", flamePassive.initialStacks());
            if (flamePassive.minStacks() != null) flameTag.m_128405_("minStacks", flamePassive.minStacks());
            if (flamePassive.stacksPerHit() != null) flameTag.m_128405_("stacksPerHit", flamePassive.stacksPerHit());
            if (flamePassive.maxStacks() != null) flameTag.m_128405_("maxStacks", flamePassive.maxStacks());
            if (flamePassive.damagePerStack() != null) flameTag.m_128350_("damagePerStack", flamePassive.damagePerStack());
            if (flamePassive.decayDelayTicks() != null) flameTag.m_128405_("decayDelayTicks", flamePassive.decayDelayTicks());
            if (flamePassive.stacksLostPerDecay() != null) flameTag.m_128405_("stacksLostPerDecay", flamePassive.stacksLostPerDecay());
            if (!flameTag.m_128456_()) {
                passivesTag.m_128365_("flamePassive", flameTag);
                root.m_128365_("passives", passivesTag);
            }
        }
        return root;
    }

    /**
     * Rebuilds an override spec from an editor tag. baseProfile decides whether the regen value
     * and the flame passive section are honoured, and every numeric field is clamped into a fixed
     * range, each clamp adding a warning. A section's sub-override is set on the builder only when
     * at least one of its keys is present, so an empty tag yields a spec with just the id and the
     * enabled flag.
     */
    public static ProfileOverrideSpec readOverride(String profileId, NpcProfile baseProfile, CompoundTag root, Collection<String> warnings) {
        // A missing enabled key reads as false, so a tag without it produces a disabled override.
        boolean enabled = root.m_128441_("enabled") && root.m_128471_("enabled");
        ProfileOverrideSpec.Builder builder = ProfileOverrideSpec.builder(profileId).enabled(enabled);

        // Reading a missing section gives an empty compound, so every key check below fails and
        // nothing from that section is set.
        CompoundTag attributes = root.m_128469_("attributes");
        ProfileOverrideSpec.AttributesOverride.Builder attributesBuilder = ProfileOverrideSpec.AttributesOverride.builder();
        boolean hasAttributes = false;
        if (attributes.m_128441_("maxHealth")) {
            attributesBuilder.maxHealth(ProfileOverrideEditorCodec.clampDouble(attributes.m_128459_("maxHealth"), 1.0, 2000.0, "attributes.maxHealth", warnings));
            hasAttributes = true;
        }
        if (attributes.m_128441_("attackDamage")) {
            attributesBuilder.attackDamage(ProfileOverrideEditorCodec.clampDouble(attributes.m_128459_("attackDamage"), 0.0, 100.0, "attributes.attackDamage", warnings));
            hasAttributes = true;
        }
        if (attributes.m_128441_("movementSpeed")) {
            // Example: a requested movement speed of 0.7 is clamped to the 0.5 upper bound and
            // adds "Clamped attributes.movementSpeed to 0.5 (requested 0.7)".
            attributesBuilder.movementSpeed(ProfileOverrideEditorCodec.clampDouble(attributes.m_128459_("movementSpeed"), 0.05, 0.5, "attributes.movementSpeed", warnings));
            hasAttributes = true;
        }
        if (attributes.m_128441_("armor")) {
            attributesBuilder.armor(ProfileOverrideEditorCodec.clampDouble(attributes.m_128459_("armor"), 0.0, 30.0, "attributes.armor", warnings));
            hasAttributes = true;
        }
        if (attributes.m_128441_("knockbackResistance")) {
            attributesBuilder.knockbackResistance(ProfileOverrideEditorCodec.clampDouble(attributes.m_128459_("knockbackResistance"), 0.0, 1.0, "attributes.knockbackResistance", warnings));
            hasAttributes = true;
        }
        if (hasAttributes) {
            builder.attributes(attributesBuilder.build());
        }

        CompoundTag stats = root.m_128469_("stats");
        // Each stat that is present is clamped to 0..12, so 15 becomes 12 with a warning; absent
        // stats are not set on the builder.
        ProfileOverrideEditorCodec.readStat(stats, "dexterity", StatType.DEXTERITY, builder, warnings);
        ProfileOverrideEditorCodec.readStat(stats, "speed", StatType.SPEED, builder, warnings);
        ProfileOverrideEditorCodec.readStat(stats, "vitality", StatType.VITALITY, builder, warnings);
        ProfileOverrideEditorCodec.readStat(stats, "concentration", StatType.CONCENTRATION, builder, warnings);
        ProfileOverrideEditorCodec.readStat(stats, "regeneration", StatType.REGENERATION, builder, warnings);
        ProfileOverrideEditorCodec.readStat(stats, "range", StatType.RANGE, builder, warnings);

        CompoundTag skills = root.m_128469_("skills");
        List<String> techniqueTokens = ProfileOverrideEditorCodec.readStringList(skills, "allowedTechniques");
        List<String> comboTokens = ProfileOverrideEditorCodec.readStringList(skills, "allowedCombos");
        List<String> cooldownTokens = ProfileOverrideEditorCodec.readStringList(skills, "cooldownOverrides");
        List<String> weightTokens = ProfileOverrideEditorCodec.readStringList(skills, "weightOverrides");
        // Empty lists count as absent: the skills override is built only if at least one of the
        // four lists has a token, so the empty lists writeProfile emits read back as no skills
        // override at all.
        if (!techniqueTokens.isEmpty() || !comboTokens.isEmpty() || !cooldownTokens.isEmpty() || !weightTokens.isEmpty()) {
            ProfileOverrideSpec.SkillsOverride.Builder skillsBuilder = ProfileOverrideSpec.SkillsOverride.builder();
            Set<TechniqueId> techniques = ProfileOverrideValueCodec.parseTechniqueIds(techniqueTokens, profileId, warnings);
            // When no technique token parses, the builder's allowedTechniques setter is not
            // called, so an all-invalid list has the same effect on the builder as no list.
            if (!techniques.isEmpty()) {
                skillsBuilder.allowedTechniques(techniques);
            }
            Set<String> combos = ProfileOverrideValueCodec.parseComboIds(comboTokens);
            if (!combos.isEmpty()) {
                skillsBuilder.allowedCombos(combos);
            }
            // The value codec receives profileId and the same warnings collection, so any messages
            // it adds sit alongside the clamp warnings; parsed entries are copied into the builder
            // one by one.
            Map<TechniqueId, Integer> cooldownOverrides = ProfileOverrideValueCodec.parseCooldownOverrides(cooldownTokens, profileId, warnings);
            for (Map.Entry<TechniqueId, Integer> entry : cooldownOverrides.entrySet()) {
                skillsBuilder.cooldownOverride(entry.getKey(), entry.getValue().intValue());
            }
            Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weightOverrides = ProfileOverrideValueCodec.parseWeightOverrides(weightTokens, profileId, warnings);
            for (Map.Entry<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> entry : weightOverrides.entrySet()) {
                skillsBuilder.weightOverride(entry.getKey(), entry.getValue());
            }
            builder.skills(skillsBuilder.build());
        }

        CompoundTag ai = root.m_128469_("ai");
        ProfileOverrideSpec.AiOverride.Builder aiBuilder = ProfileOverrideSpec.AiOverride.builder();
        boolean hasAi = false;
        if (ai.m_128441_("comboPreference")) {
            // comboPreference is read as a float, clamped to 0..1 as a double, then narrowed back
            // to float for the builder.
            aiBuilder.comboPreference((float)ProfileOverrideEditorCodec.clampDouble(ai.m_128457_("comboPreference"), 0.0, 1.0, "ai.comboPreference", warnings));
            hasAi = true;
        }
        if (ai.m_128441_("nextTechniqueDelayTicks")) {
            aiBuilder.nextTechniqueDelayTicks(ProfileOverrideEditorCodec.clampInt(ai.m_128451_("nextTechniqueDelayTicks"), 0, 12000, "ai.nextTechniqueDelayTicks", warnings));
            hasAi = true;
        }
        // regenPerSecond is ignored, with no warning, unless the base profile defines regen; this
        // matches writeProfile, which only writes the key when the profile's value is non-null.
        if (ai.m_128441_("regenPerSecond") && baseProfile.regenPerSecond() != null) {
            aiBuilder.regenPerSecond(ProfileOverrideEditorCodec.clampDouble(ai.m_128459_("regenPerSecond"), 0.0, 100.0, "ai.regenPerSecond", warnings));
            hasAi = true;
        }
        if (hasAi) {
            builder.ai(aiBuilder.build());
        }

        // Flame passive values are read only when the base profile has a flame passive config and
        // both the passives and flamePassive keys exist; otherwise the section is skipped
        // silently.
        if (baseProfile.flamePassiveConfig() != null && root.m_128441_("passives") && root.m_128469_("passives").m_128441_("flamePassive")) {
            CompoundTag flamePassive = root.m_128469_("passives").m_128469_("flamePassive");
            ProfileOverrideSpec.FlamePassiveOverride.Builder flameBuilder = ProfileOverrideSpec.FlamePassiveOverride.builder();
            boolean hasFlamePassive = false;
            if (flamePassive.m_128441_("initialStacks")) {
                flameBuilder.initialStacks(ProfileOverrideEditorCodec.clampInt(flamePassive.m_128451_("initialStacks"), 0, 100, "passives.flamePassive.initialStacks", warnings));
                hasFlamePassive = true;
            }
            if (flamePassive.m_128441_("minStacks")) {
                flameBuilder.minStacks(ProfileOverrideEditorCodec.clampInt(flamePassive.m_128451_("minStacks"), 0, 100, "passives.flamePassive.minStacks", warnings));
                hasFlamePassive = true;
            }
            if (flamePassive.m_128441_("stacksPerHit")) {
                flameBuilder.stacksPerHit(ProfileOverrideEditorCodec.clampInt(flamePassive.m_128451_("stacksPerHit"), 0, 20, "passives.flamePassive.stacksPerHit", warnings));
                hasFlamePassive = true;
            }
            if (flamePassive.m_128441_("maxStacks")) {
                flameBuilder.maxStacks(ProfileOverrideEditorCodec.clampInt(flamePassive.m_128451_("maxStacks"), 0, 100, "passives.flamePassive.maxStacks", warnings));
                hasFlamePassive = true;
            }
            if (flamePassive.m_128441_("damagePerStack")) {
                flameBuilder.damagePerStack((float)ProfileOverrideEditorCodec.clampDouble(flamePassive.m_128457_("damagePerStack"), 0.0, 1.0, "passives.flamePassive.damagePerStack", warnings));
                hasFlamePassive = true;
            }
            if (flamePassive.m_128441_("decayDelayTicks")) {
                flameBuilder.decayDelayTicks(ProfileOverrideEditorCodec.clampInt(flamePassive.m_128451_("decayDelayTicks"), 0, 12000, "passives.flamePassive.decayDelayTicks", warnings));
                hasFlamePassive = true;
            }
            if (flamePassive.m_128441_("stacksLostPerDecay")) {
                flameBuilder.stacksLostPerDecay(ProfileOverrideEditorCodec.clampInt(flamePassive.m_128451_("stacksLostPerDecay"), 0, 20, "passives.flamePassive.stacksLostPerDecay", warnings));
                hasFlamePassive = true;
            }
            if (hasFlamePassive) {
                // The passives override is built around a flame override only when at least one
                // flame field was present in the tag.
                builder.passives(ProfileOverrideSpec.PassivesOverride.builder().flamePassive(flameBuilder.build()).build());
            }
        }
        return builder.build();
    }

    /**
     * Returns, in descriptor order, the id of each descriptor whose dotted path resolves to
     * different values in the two tags. A path missing from both tags compares equal because both
     * sides resolve to null, while a key present on only one side counts as changed. Example:
     * before lacks ai.comboPreference and after has it, so that descriptor's id is returned.
     */
    public static List<String> collectChangedFieldIds(CompoundTag before, CompoundTag after, List<ProfileOverrideFieldDescriptor> descriptors) {
        ArrayList<String> changedFieldIds = new ArrayList<String>();
        for (ProfileOverrideFieldDescriptor descriptor : descriptors) {
            if (ProfileOverrideEditorCodec.valuesEqual(before, after, descriptor.path())) continue;
            changedFieldIds.add(descriptor.id());
        }
        return changedFieldIds;
    }

    /**
     * Writes the stat only when the map has a key for it, so stats the override leaves alone stay
     * out of the tag.
     */
    private static void putStat(CompoundTag target, String key, Map<StatType, Integer> stats, StatType statType) {
        if (stats.containsKey(statType)) {
            target.m_128405_(key, stats.get(statType).intValue());
        }
    }

    /**
     * Shared by all six stats: clamps into 0..12 and labels any warning with "stats." plus the
     * key, for example "stats.speed".
     */
    private static void readStat(CompoundTag stats, String key, StatType statType, ProfileOverrideSpec.Builder builder, Collection<String> warnings) {
        if (stats.m_128441_(key)) {
            builder.stat(statType, ProfileOverrideEditorCodec.clampInt(stats.m_128451_(key), 0, 12, "stats." + key, warnings));
        }
    }

    /**
     * Each string becomes one string tag element, in the list's order.
     */
    private static ListTag writeStringList(List<String> values) {
        ListTag listTag = new ListTag();
        for (String value : values) {
            listTag.add(StringTag.m_129297_(value));
        }
        return listTag;
    }

    /**
     * Returns a new mutable list, empty when the key is missing or fails the type check, so
     * callers can test isEmpty without null checks. Elements are read by index, which keeps their
     * stored order.
     */
    private static List<String> readStringList(CompoundTag parent, String key) {
        ArrayList<String> values = new ArrayList<String>();
        if (!parent.m_128425_(key, 9)) {
            return values;
        }
        ListTag listTag = parent.m_128437_(key, 8);
        for (int index = 0; index < listTag.size(); ++index) {
            values.add(listTag.m_128778_(index));
        }
        return values;
    }

    /**
     * Clamps into [min, max] and warns only when clamping moved the value by more than 1e-6.
     * Example: 1.0000001 against a max of 1.0 returns 1.0 without a warning, while 1.5 returns 1.0
     * with one.
     */
    private static double clampDouble(double value, double min, double max, String fieldPath, Collection<String> warnings) {
        double clamped = Math.max(min, Math.min(max, value));
        if (Math.abs(clamped - value) > 1.0E-6) {
            warnings.add("Clamped " + fieldPath + " to " + clamped + " (requested " + value + ")");
        }
        return clamped;
    }

    /**
     * Integers need no tolerance, so any change triggers a warning. Example: -5 with range
     * 0..12000 returns 0 and adds "Clamped ai.nextTechniqueDelayTicks to 0 (requested -5)".
     */
    private static int clampInt(int value, int min, int max, String fieldPath, Collection<String> warnings) {
        int clamped = Math.max(min, Math.min(max, value));
        if (clamped != value) {
            warnings.add("Clamped " + fieldPath + " to " + clamped + " (requested " + value + ")");
        }
        return clamped;
    }

    /**
     * Resolves the same path in both tags and compares the normalised values with Objects.equals,
     * so two missing values count as equal.
     */
    private static boolean valuesEqual(CompoundTag before, CompoundTag after, String path) {
        Object left = ProfileOverrideEditorCodec.getPathValue(before, path);
        Object right = ProfileOverrideEditorCodec.getPathValue(after, path);
        return Objects.equals(left, right);
    }

    /**
     * Walks the path one compound at a time, returning null as soon as a segment is missing or an
     * intermediate value is not a compound. The final value is normalised for comparison: a list
     * becomes a List<String> of its elements, string and other leaf tags become their string form,
     * and a nested compound is compared through the CompoundTag value returned for it.
     */
    @Nullable
    private static Object getPathValue(CompoundTag root, String path) {
        // The dot is escaped because split takes a regex; for example
        // "passives.flamePassive.maxStacks" yields three segments.
        String[] segments = path.split("\\.");
        Tag current = root;
        for (int index = 0; index < segments.length; ++index) {
            if (!(current instanceof CompoundTag)) {
                return null;
            }
            CompoundTag compound = (CompoundTag)current;
            String segment = segments[index];
            if (!compound.m_128441_(segment)) {
                return null;
            }
            current = compound.m_128423_(segment);
        }
        // Lists are compared element by element in order, so reordering techniques counts as a
        // change.
        if (current instanceof ListTag) {
            ListTag listTag = (ListTag)current;
            ArrayList<String> values = new ArrayList<String>(listTag.size());
            for (int i = 0; i < listTag.size(); ++i) {
                values.add(listTag.m_128778_(i));
            }
            return values;
        }
        if (current instanceof StringTag) {
            return current.m_7916_();
        }
        if (current instanceof CompoundTag) {
            return ((CompoundTag)current).m_6426_();
        }
        return current != null ? current.m_7916_() : null;
    }

    /**
     * Does nothing for a disabled override or one with no overrides. Otherwise merges the override
     * into the base profile and, for techniques and combos, warns about each requested entry that
     * is absent from the merged profile. Example: requesting techniques {A, B} when the merged
     * profile allows only A adds one warning naming B.
     */
    public static void collectMergeWarnings(NpcProfile baseProfile, ProfileOverrideSpec override, Collection<String> warnings) {
        if (!override.enabled() || !override.hasOverrides()) {
            return;
        }
        NpcProfile merged = NpcProfileMergeService.merge(baseProfile, override);
        Set<TechniqueId> requestedTechniques = override.skills().allowedTechniques();
        if (requestedTechniques != null) {
            // Filtering works on a copy so removeAll leaves the override's own set untouched;
            // LinkedHashSet keeps the requested set's iteration order for the warnings.
            LinkedHashSet<TechniqueId> filtered = new LinkedHashSet<TechniqueId>(requestedTechniques);
            filtered.removeAll(merged.allowedTechniques());
            for (TechniqueId techniqueId : filtered) {
                warnings.add("Technique " + techniqueId.name() + " was ignored because the base profile does not support it.");
            }
        }
        Set<String> requestedCombos = override.skills().allowedCombos();
        if (requestedCombos != null) {
            LinkedHashSet<String> filtered = new LinkedHashSet<String>(requestedCombos);
            filtered.removeAll(merged.allowedCombos());
            for (String comboId : filtered) {
                warnings.add("Combo '" + comboId + "' was ignored because it is unknown or incompatible with the effective technique set.");
            }
        }
    }

    /**
     * The private constructor prevents instances; callers use only the static methods.
     */
    private ProfileOverrideEditorCodec() {
    }
}
